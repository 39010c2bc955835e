/*
 * Adapts the Audience Network rewarded-video SDK to the mediation base class. initialize starts
 * the SDK only when it reports it is not yet initialized. loadPlacement builds a RewardedVideoAd
 * per placement id, adding a bid payload when the server marks the placement as bidding, stores it
 * in mRewardVideoMap and starts the base class's load waiter. showPlacement shows a stored ad.
 * isLoaded and onDestroy read and clear that same map. All SDK callbacks for init, load and show
 * go to the FanMediationEventForwarder made in getMediationEventForwarder, which passes them on to
 * the mediation layer.
 */
package com.fendabex.adiscope.adapter.fan;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.BidderTokenProvider;
import com.facebook.ads.RewardedVideoAd;
import com.fendabex.adiscope.core.model.UnitInfo;
import com.fendabex.adiscope.mediation.AbsMediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.reward.IMediationRewardedVideoAdListener;
import com.fendabex.adiscope.util.OpenLogger;

import java.util.Iterator;
import java.util.Map;

public class FanAdapter extends
        AbsMediationRewardedVideoAdAdapter<FanMediationEventForwarder, RewardedVideoAd> {

    /**
     * Empty, so this adapter asks for no runtime permissions; getRequiredPermissions returns this
     * same array.
     */
    private final String[] dangerousPermissions = new String[] {};
    /**
     * Keys read from a NetworkMeta's server parameters; PLACEMENT_ID is also what
     * getPlacementIdKey returns, so lookups by either route use the same key.
     */
    private static final String PLACEMENT_ID = "placement_id";
    private static final String NETWORK_TYPE = "networkType";
    private static final String BID_PAYLOAD = "bid_payload";

    @Override
    protected FanMediationEventForwarder getMediationEventForwarder() {
        // Returns a new forwarder on each call, bound to mActivity as it is at that moment.
        return new FanMediationEventForwarder(mActivity);
    }

    public static String getBidderToken(Context context) {
        // Delegates straight to the SDK; being static, it can be called without an adapter
        // instance.
        return BidderTokenProvider.getBidderToken(context);
    }

    @Override
    public void initialize(
            Activity activity, String unitId,
            IMediationRewardedVideoAdListener listener,
            Bundle bundle) {
        // Base setup runs first; the SDK init below takes its listener from mForwarder.
        super.initialize(activity, unitId, listener, bundle);

        // Repeated initialize calls do not restart the SDK, and in that case the forwarder's init
        // listener is not triggered from here.
        if (!AudienceNetworkAds.isInitialized(activity)) {
            AudienceNetworkAds
                    .buildInitSettings(activity)
                    .withInitListener(mForwarder.getNetworkInitListener())
                    .initialize();
        }
    }

    @Override
    protected void loadPlacement(UnitInfo.NetworkMeta meta) {

        // Read through getPlacementIdKey, which gives the same "placement_id" key that isLoaded
        // reads directly.
        String placementId = (String) meta.getServerParameters().get(getPlacementIdKey());
        String networkType = (String) meta.getServerParameters().get(NETWORK_TYPE);
        // Boolean.parseBoolean gives true only for "true" in any letter case, so a null or any
        // other value selects the plain load below.
        boolean isRtb =  Boolean.parseBoolean(networkType);
        String bidPayload = (String) meta.getServerParameters().get(BID_PAYLOAD);

        RewardedVideoAd rewardVideoAd = new RewardedVideoAd(mActivity, placementId);
        RewardedVideoAd.RewardedVideoLoadAdConfig config;
        // Both branches register the forwarder's one shared load listener; only the bidding branch
        // attaches bidPayload.
        if (isRtb) {
            config= rewardVideoAd
                    .buildLoadAdConfig()
                    .withAdListener(mForwarder.getNetworkLoadListener())
                    .withBid(bidPayload)
                    .build();
        }
        else {
            config= rewardVideoAd
                    .buildLoadAdConfig()
                    .withAdListener(mForwarder.getNetworkLoadListener())
                    .build();
        }

        // Stored under the placement id before loading, so isLoaded can find it; a second load for
        // the same id replaces the map entry.
        mRewardVideoMap.put(placementId, rewardVideoAd);
        rewardVideoAd.loadAd(config);
        // The base class's load waiter starts only after the request has been issued.
        startLoadEventWaiter(meta);
    }

    @Override
    protected void showPlacement(final RewardedVideoAd ad, String placementId,
                                 UnitInfo.NetworkMeta meta) {
        // Impression, click, reward and close events for this show arrive through the same
        // listener that was attached at load time.
        ad.show();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public String[] getRequiredPermissions() {
        return dangerousPermissions;
    }

    @Override
    public boolean isLoaded(UnitInfo.NetworkMeta meta) {
        // True only when an ad is stored for this id, has finished loading and has not been
        // invalidated by the SDK.
        String placementId = (String) meta.getServerParameters().get(PLACEMENT_ID);

        RewardedVideoAd ad = mRewardVideoMap.get(placementId);
        return (ad != null && ad.isAdLoaded() && !ad.isAdInvalidated());

    }

    @Override
    public void onDestroy() {
        OpenLogger.logw("FanAdapter.onDestory");
        // The load waiter is stopped before the ads are destroyed.
        destroyLoadEventWaiter();

        // Destroys every stored ad, skipping null values, then empties the map so later isLoaded
        // calls return false.
        Iterator<Map.Entry<String, RewardedVideoAd>> iterator = mRewardVideoMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, RewardedVideoAd> item = iterator.next();
            if (item.getValue() != null) {
                item.getValue().destroy();
            }
        }
        mRewardVideoMap.clear();
    }

    @Override
    public String getName() {
        return "fan";
    }

    @Override
    public String getPlacementIdKey() {
        return PLACEMENT_ID;
    }

    @Override
    public String getVersionName() {
        return "6.4.0.5";
    }


}
