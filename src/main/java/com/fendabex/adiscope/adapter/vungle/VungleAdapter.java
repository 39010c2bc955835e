/*
 * Bridges Adiscope's rewarded-video mediation to the Vungle SDK. initialize checks the bundle for
 * an app id and starts Vungle with the forwarder's init callback. loadPlacement and showPlacement
 * read the placement id from a unit's server parameters and hand Vungle the forwarder's load and
 * show callbacks, so Vungle's results reach Adiscope through that forwarder. isLoaded answers from
 * the inherited mRewardVideoMap together with Vungle's own readiness check.
 */
package com.fendabex.adiscope.adapter.vungle;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.model.UnitInfo;
import com.fendabex.adiscope.mediation.AbsMediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.reward.IMediationRewardedVideoAdListener;
import com.vungle.warren.Vungle;

public class VungleAdapter extends AbsMediationRewardedVideoAdAdapter<VungleMediationEventForwarder, String> {
    private static final String APP_ID = "app_id";
    private static final String PLACEMENT_ID = "placement_id";
    private static final String PLACEMENT_IDS = "placement_ids";
    private static final String DELIMITER = ";";

    /**
     * Dangerous permissions required by this adapter.
     */
    private final String[] dangerousPermissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };


    @Override
    protected VungleMediationEventForwarder getMediationEventForwarder() {
        // A new forwarder is built on each call, bound to whatever mActivity holds at that moment.
        return new VungleMediationEventForwarder(mActivity);
    }

    @Override
    public void initialize(Activity activity, String networkUnitId, IMediationRewardedVideoAdListener mediationRewardedVideoAdListener, Bundle bundle) {
        // The lines below read the inherited listener, activity and forwarder fields, so this call
        // comes first.
        super.initialize(activity, networkUnitId, mediationRewardedVideoAdListener, bundle);

        String appId = bundle.getString(APP_ID);
        // Without an app id the failure goes to the listener as SERVER_SETTING_ERROR and
        // Vungle.init is never called, so no init callback follows.
        if(appId == null) {
            mMediationRewardedVideoAdListener.onInitializationFailed(this, AdiscopeError.SERVER_SETTING_ERROR);
            return;
        }

        // Passes the application context rather than the activity; the outcome arrives later
        // through the forwarder's InitCallback.
        Vungle.init(appId, mActivity.getApplicationContext(), mForwarder.getNetworkInitListener());
    }

    @Override
    protected void loadPlacement(UnitInfo.NetworkMeta networkMeta) {
        Vungle.loadAd((String) networkMeta.getServerParameters().get(getPlacementIdKey()), mForwarder.getNetworkLoadListener());
        // The waiter is started only after the load request has been issued.
        startLoadEventWaiter(networkMeta);
    }

    @Override
    protected void showPlacement(String rvUnitId, String rvInstanceId, UnitInfo.NetworkMeta networkMeta) {
        String placementId = (String) networkMeta.getServerParameters().get(PLACEMENT_ID);

        // The trace id fills the first incentivized field and the other four stay null; playAd
        // then receives no ad config.
        Vungle.setIncentivizedFields(mAdiscopeTraceId, null, null, null, null);
        Vungle.playAd(placementId, null, mForwarder.getNetworkShowListener());
    }

    @Override
    public boolean isInitialized() {
        return Vungle.isInitialized();
    }

    @Override
    public String[] getRequiredPermissions() {
        return dangerousPermissions;
    }

    @Override
    public boolean isLoaded(UnitInfo.NetworkMeta networkMeta) {
        String placementId = (String) networkMeta.getServerParameters().get(PLACEMENT_ID);

        // Vungle is asked only when the placement id is non-empty and also has an entry in
        // mRewardVideoMap; if either is missing the result is false.
        if ( !TextUtils.isEmpty(placementId) && mRewardVideoMap.containsKey(placementId))
            return Vungle.canPlayAd(placementId);

        return false;
    }

    @Override
    public String getName() {
        return "vungle";
    }

    @Override
    public String getVersionName() {
        return "6.8.0.5";
    }

    @Override
    public String getPlacementIdKey() {
        return PLACEMENT_ID;
    }

    /**
     * Left empty, as are onPause and onDestroy, so the adapter does nothing on lifecycle changes.
     */
    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }
}
