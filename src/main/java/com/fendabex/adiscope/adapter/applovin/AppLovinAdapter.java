/*
 * Adapts AppLovin rewarded video to the Adiscope mediation base class, which holds the activity,
 * forwarder, trace id, listener and per-placement map used here. initialize passes the forwarder's
 * init listener to m.a. loadPlacement builds an e for the placement id, caches it and starts the
 * base class's load waiter. showPlacement hands the forwarder's reward and show listeners to that
 * cached unit, and loaded state is read back from it.
 */
package com.fendabex.adiscope.adapter.applovin;

import android.app.Activity;
import android.os.Bundle;

import com.applovin.adview.e;
import com.applovin.e.a_2;
import com.applovin.e.b;
import com.applovin.e.m;
import com.fendabex.adiscope.core.model.UnitInfo;
import com.fendabex.adiscope.mediation.AbsMediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.reward.IMediationRewardedVideoAdListener;

public class AppLovinAdapter extends AbsMediationRewardedVideoAdAdapter<AppLovinMediationEventForwarder, e> {
    /**
     * Keys of the reward map that AppLovinMediationEventForwarder reads for the reward amount and
     * currency.
     */
    static final String APPLOVIN_CURRENCY = "currency";
    static final String APPLOVIN_AMOUNT = "amount";
    private static final String NETWORK_NAME = "applovin";
    private static final String PLACEMENT_ID = "placement_id";

    @Override
    protected AppLovinMediationEventForwarder getMediationEventForwarder() {
        return new AppLovinMediationEventForwarder(mActivity);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void initialize(Activity activity, String adiscopeAppKey, IMediationRewardedVideoAdListener listener, Bundle configuration) {
        // super.initialize runs first because the next line reads mActivity and mForwarder, which
        // this class never assigns itself.
        super.initialize(activity, adiscopeAppKey, listener, configuration);
        m.a(mActivity, mForwarder.getNetworkInitListener());
    }

    @Override
    protected void loadPlacement(UnitInfo.NetworkMeta meta) {
        String zoneId = (String) meta.getServerParameters().get(PLACEMENT_ID);
        e incentivizedAd = new e(zoneId, m.a(mActivity));
        incentivizedAd.a(mForwarder.getNetworkLoadListener());
        // Stored by zone id, replacing any earlier unit for the same zone, so isLoaded and
        // showPlacement reach the newest one.
        mRewardVideoMap.put(zoneId, incentivizedAd);
        startLoadEventWaiter(meta);
    }

    @Override
    protected void showPlacement(e unit, String rewardType, UnitInfo.NetworkMeta meta) {
        unit.a(mAdiscopeTraceId);
        // The click callback captures this show's rewardType and meta, so clicks are reported
        // against the placement being shown.
        unit.a(mActivity, mForwarder.getNetworkRewardListener(), mForwarder.getNetworkShowListener(), null, new b() {
            @Override
            public void adClicked(a_2 appLovinAd) {
                mMediationRewardedVideoAdListener.onClicked(rewardType, meta);
            }
        });
    }

    @Override
    public boolean isInitialized() {
        // Returns false when no activity is set yet or m.a yields null; otherwise the answer is
        // d() of that object.
        if(mActivity != null){
            m sdk = m.a(mActivity);
            if (sdk != null) {
                return sdk.d();
            }
        }

        return false;
    }

    @Override
    public boolean isLoaded(UnitInfo.NetworkMeta meta) {
        // getPlacementIdKey returns the same key loadPlacement used, so this lookup finds the unit
        // stored there; a missing entry gives false.
        String zoneId = (String) meta.getServerParameters().get(getPlacementIdKey());
        e incentivizedAd = mRewardVideoMap.get(zoneId);
        return incentivizedAd != null && incentivizedAd.b();
    }

    @Override
    public String getName() {
        return NETWORK_NAME;
    }

    @Override
    public String getVersionName() {
        return "9.14.10.2";
    }

    @Override
    public String[] getRequiredPermissions() {
        return new String[0];
    }

    @Override
    public String getPlacementIdKey() {
        return PLACEMENT_ID;
    }

}
