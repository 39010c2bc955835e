/*
 * Connects the Tapjoy SDK to the mediation layer as a rewarded-video network, using the app id and
 * unit id from server parameters. Initialization hands connection results to the forwarder's
 * connect listener. Loading first sets the Tapjoy user id to the current trace id, once per id,
 * and then requests a placement that is cached in mRewardVideoMap under its placement id. isLoaded
 * and showPlacement work on those cached TJPlacement objects. Changing the trace id empties the
 * cache, the callback set and the load queue, so later loads start over with the new user id.
 */
package com.fendabex.adiscope.adapter.tapjoy;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.model.UnitInfo;
import com.fendabex.adiscope.mediation.AbsMediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.reward.IMediationRewardedVideoAdListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJSetUserIDListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

/**
 * The second type argument is TJPlacement, so the cached values and the key showPlacement receives
 * are the Tapjoy placement objects themselves.
 */
public class TapJoyAdapter extends AbsMediationRewardedVideoAdAdapter<TapJoyMediationEventForwarder, TJPlacement> {
    static final String LOAD_FAIL_CONTENT_NOT_AVAILABLE_MSG = "Content Not Available";

    private static final String NETWORK_NAME = "tapjoy";

    private static final String PLACEMENT_ID = "placement_id";

    private static final String TAPJOY_APP_ID = "app_id";
    private static final String UNIT_ID_KEY = "unitId";
    private static final String TAPJOY_FLAG_TRUE = "true";

    /**
     * Starts true and is set back to true on every trace-id change. It becomes false only after
     * Tapjoy confirms setUserID, so a failed attempt is tried again on the next load.
     */
    private boolean needSetUserId = true;

    public TapJoyAdapter() {
    }

    @Override
    protected TapJoyMediationEventForwarder getMediationEventForwarder() {
        return new TapJoyMediationEventForwarder(mActivity);
    }

    @Override
    public String getName() {
        return NETWORK_NAME;
    }

    @Override
    public String getVersionName() {
        return "12.7.1";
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
    public void initialize(Activity activity, String adiscopeTraceId, IMediationRewardedVideoAdListener mediationRewardedVideoAdListener, Bundle serverParameters) {
        super.initialize(activity, adiscopeTraceId, mediationRewardedVideoAdListener, serverParameters);

        // A missing unit id becomes an empty string. A missing or empty app id fails
        // initialization with a server setting error, and Tapjoy.connect is not called.
        String appId = serverParameters.getString(TAPJOY_APP_ID);
        String unitId = serverParameters.getString(UNIT_ID_KEY, "");

        mForwarder.setUnitId(unitId);

        if (!TextUtils.isEmpty(appId)) {
            // Connect options go to Tapjoy as a Hashtable; here only logging is switched on.
            final Hashtable<String, String> connectFlag = new Hashtable<String, String>();
            connectFlag.put("TJC_OPTION_ENABLE_LOGGING", TAPJOY_FLAG_TRUE);

            Tapjoy.connect(activity, appId, connectFlag, mForwarder.getNetworkInitListener());
        } else {
            mediationRewardedVideoAdListener.onInitializationFailed(this, AdiscopeError.SERVER_SETTING_ERROR);
        }
    }

    @Override
    protected void loadPlacement(final UnitInfo.NetworkMeta networkMeta) {
        final String placementId = networkMeta.getServerParameters().get(PLACEMENT_ID);

        // tapjoy uses the trace id as its user id; it is set once per trace id before loading
        if (needSetUserId) {
            Tapjoy.setUserID(mAdiscopeTraceId, new TJSetUserIDListener() {
                @Override
                public void onSetUserIDSuccess() {
                    needSetUserId = false;
                    // The load waiter starts only once the user id is accepted, and then the
                    // request is issued. The else branch does the same without the user-id step.
                    startLoadEventWaiter(networkMeta);
                    loadTapjoyPlacement(placementId);
                }

                @Override
                public void onSetUserIDFailure(String s) {
                    // On failure the pending load is dropped: mLoadQueue is polled and any
                    // placement cached under this unit's placement id is removed. Then the failure
                    // goes to the mediation listener, with Tapjoy's message under network_desc. No
                    // load waiter is started on this path.
                    mLoadQueue.poll();
                    mRewardVideoMap.remove(networkMeta.getServerParameters().get(getPlacementIdKey()));

                    Bundle errorBundle = new Bundle();
                    errorBundle.putString("network_desc", s);

                    mMediationRewardedVideoAdListener.onAdFailedToLoad(networkMeta, AdiscopeError.MEDIATION_ERROR, errorBundle);
                }
            });
        } else {
            startLoadEventWaiter(networkMeta);
            loadTapjoyPlacement(placementId);
        }
    }

    @Override
    protected void showPlacement(TJPlacement rewardPlacementKey, String uniqueId, UnitInfo.NetworkMeta networkMeta) {
        // Video start, error and completion go to the forwarder's show listener. Dismiss and click
        // arrive through the load listener that was given to Tapjoy.getPlacement.
        rewardPlacementKey.setVideoListener(mForwarder.getNetworkShowListener());
        rewardPlacementKey.showContent();
    }

    private void loadTapjoyPlacement(String placementId) {
        // Request and content events for the placement go to the forwarder's load listener. The
        // activity is set before requestContent, and the placement is cached under its id before
        // the request so isLoaded can find it while it is pending.
        TJPlacement destPlacement = Tapjoy.getPlacement(placementId, mForwarder.getNetworkLoadListener());
        Tapjoy.setActivity(mActivity);
        destPlacement.setVideoListener(mForwarder.getNetworkShowListener());
        mRewardVideoMap.put(placementId, destPlacement);
        destPlacement.requestContent();
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    protected void  reloadAd(UnitInfo.NetworkMeta networkMeta) {

    }

    @Override
    public boolean isLoaded(UnitInfo.NetworkMeta networkMeta) {
        String placementId = networkMeta.getServerParameters().get(PLACEMENT_ID);

        // Returns true only when a placement is cached for this id and Tapjoy reports its content
        // ready. An empty map or an unknown id gives false.
        if (!mRewardVideoMap.isEmpty()) {
            TJPlacement destPlacement = mRewardVideoMap.get(placementId);
            if(destPlacement != null){
                return destPlacement.isContentReady();
            }
        }

        return false;
    }

    @Override
    public void setAdiscopeTraceId(String adiscopeTraceId) {
        // Expects a non-null id. Passing the current id changes nothing. A new id forces the user
        // id to be set again on the next load and discards every cached placement, callback and
        // queued load made under the old id.
        if (!adiscopeTraceId.equals(mAdiscopeTraceId)) {
            needSetUserId = true;

            mAdiscopeTraceId = adiscopeTraceId;

            mRewardVideoMap.clear();

            mCallbackSet.clear();

            mLoadQueue.clear();
        }
    }

    @Override
    public String getPlacementIdKey() {
        return PLACEMENT_ID;
    }

    @Override
    public String[] getRequiredPermissions() {
        // No runtime permissions are needed; a new empty array is returned on each call.
        return new String[0];
    }
}
