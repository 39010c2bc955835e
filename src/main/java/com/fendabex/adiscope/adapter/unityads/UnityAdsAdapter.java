/*
 * Connects Unity Ads to the mediation layer as a rewarded-video network, keyed by plain
 * placement-id strings. initialize registers the forwarder's show listener for the whole SDK and
 * starts it with per-placement loading, so each loadPlacement call issues its own UnityAds.load.
 * Readiness is then asked of the SDK, and showing first records the trace id as the player's
 * server id.
 */
package com.fendabex.adiscope.adapter.unityads;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.model.UnitInfo;
import com.fendabex.adiscope.mediation.AbsMediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.reward.IMediationRewardedVideoAdListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.PlayerMetaData;

public class UnityAdsAdapter extends AbsMediationRewardedVideoAdAdapter<UnityAdsMediationEventForwarder, String> {
    private static final String DELIMITER = ";";

    private static final String APP_ID = "app_id";
    private static final String PLACEMENT_ID = "placement_id";

    private final String[] mDangerousPermissions = new String[]{};

    public UnityAdsAdapter() {

    }

    @Override
    protected UnityAdsMediationEventForwarder getMediationEventForwarder() {
        return new UnityAdsMediationEventForwarder(mActivity);
    }

    @Override
    public void initialize(Activity activity, String adiscopeTraceId, IMediationRewardedVideoAdListener mediationRewardedVideoAdListener, Bundle serverParameters) {
        super.initialize(activity, adiscopeTraceId, mediationRewardedVideoAdListener, serverParameters);
        String appId = serverParameters.getString(APP_ID);

        // A missing or empty app id fails initialization with a server setting error, and the SDK
        // is not started.
        if (TextUtils.isEmpty(appId)) {
            mMediationRewardedVideoAdListener.onInitializationFailed(this, AdiscopeError.SERVER_SETTING_ERROR);
        } else {
            // The show listener is added before initialize, so start and finish events from any
            // later show reach the forwarder. The two flags turn test mode off and per-placement
            // loading on.
            UnityAds.addListener(mForwarder.getNetworkShowListener());
            UnityAds.initialize(activity, appId, false, true, mForwarder.getNetworkInitListener());
        }
    }

    @Override
    protected void loadPlacement(UnitInfo.NetworkMeta networkMeta) {
        String placementId = networkMeta.getServerParameters().get(getPlacementIdKey());
        // The load is sent before the load waiter starts; both use the placement id read from
        // server parameters.
        UnityAds.load(placementId, mForwarder.getNetworkLoadListener());
        startLoadEventWaiter(networkMeta);
    }

    @Override
    protected void showPlacement(String placementId, String uniqueId, UnitInfo.NetworkMeta networkMeta) {
        // The placement id is read again from server parameters rather than taken from the first
        // argument. The trace id is committed as the player's server id before UnityAds.show.
        String unityPlacementId = networkMeta.getServerParameters().get(PLACEMENT_ID);
        PlayerMetaData playerMetaData = new PlayerMetaData(mActivity);
        playerMetaData.setServerId(mAdiscopeTraceId);
        playerMetaData.commit();
        UnityAds.show(mActivity, unityPlacementId);
    }

    @Override
    public boolean isInitialized() {
        return initialized;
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
    public String[] getRequiredPermissions() {
        // The same empty array is returned on every call: no runtime permissions are required.
        return mDangerousPermissions;
    }

    @Override
    public boolean isLoaded(UnitInfo.NetworkMeta networkMeta) {
        String placementId = networkMeta.getServerParameters().get(PLACEMENT_ID);

        // True only for a non-empty placement id that is already in mRewardVideoMap and that the
        // SDK also reports ready.
        if (!TextUtils.isEmpty(placementId) && mRewardVideoMap.containsKey(placementId)) {
            return UnityAds.isReady(placementId);
        }

        return false;
    }

    @Override
    public String getName() {
        return "unityads";
    }

    @Override
    public String getPlacementIdKey() {
        return PLACEMENT_ID;
    }

    @Override
    public String getVersionName() {
        return "3.5.0.7";
    }

}
