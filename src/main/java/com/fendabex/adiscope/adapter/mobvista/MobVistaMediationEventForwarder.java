/*
 * Maps Mintegral rewarded-video callbacks onto the mediation layer's load and show listeners.
 * getNetworkLoadListener builds one RewardVideoListener on first request, caches it in an
 * inherited field and returns it on every call, so all handlers made by MobVistaAdapter share it.
 * Load success is signalled only by onVideoLoadSuccess, and failures carry the SDK's message under
 * network_desc. Reward and close are both derived from onAdClose. There is no init listener,
 * matching the Void init type parameter, and every callback does nothing when its target listener
 * is null.
 */
package com.fendabex.adiscope.adapter.mobvista;

import android.app.Activity;
import android.os.Bundle;

import com.mintegral.msdk.out.RewardVideoListener;
import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.mediation.AbsMediationEventForwarder;
import com.fendabex.adiscope.reward.RewardItem;
import com.fendabex.adiscope.util.OpenLogger;

/**
 * Handles communication with the Mobvista SDK, passing relevant information and surfacing events
 * to the mediation layer.
 */
public class MobVistaMediationEventForwarder extends AbsMediationEventForwarder<Void,
        RewardVideoListener, Void, Void> {

    public MobVistaMediationEventForwarder(Activity activity) {
        super(activity);
    }

    @Override
    public void setUnitId(String unitId) {
        // Keeps the id in the inherited mUnitId field.
        mUnitId = unitId;
    }

    @Override
    public RewardVideoListener getNetworkLoadListener() {
        // Built once and cached; later calls return the same instance.
        if (networkLoadListener == null) {
            networkLoadListener = new RewardVideoListener() {
                @Override
                public void onVideoLoadSuccess(String placementId, String unitId) {
                    OpenLogger.logw("Mobvista.RewardVideoListener.onVideoLoadSuccess : " + unitId);
                    if (loadListener != null) {
                        loadListener.onSuccessLoad();
                    }
                }

                @Override
                public void onLoadSuccess(String placementId, String unitId) {
                    // Logged only; success is not reported until onVideoLoadSuccess.
                    OpenLogger.logw("Mobvista.RewardVideoListener.onLoadSuccess : " + unitId);
                }

                @Override
                public void onVideoLoadFail(String errorMsg) {
                    OpenLogger.logw("Mobvista.RewardVideoListener.onVideoLoadFail no isLoaded");
                    if (loadListener != null) {
                        // Reported as MEDIATION_ERROR with the SDK's message under network_desc;
                        // unlike the Audience Network forwarder, no numeric code is included.
                        Bundle extra = new Bundle();
                        extra.putString("network_desc", errorMsg);
                        loadListener.onFailedLoad(AdiscopeError.MEDIATION_ERROR, extra);
                    }
                }

                @Override
                public void onAdShow() {
                    if (showListener != null) {
                        // The show callback is what the mediation layer treats as the ad opening.
                        showListener.onAdOpened();
                    }
                }

                @Override
                public void onAdClose(boolean isCompleteView, final String reward, final float rewardAmount) {
                    if (showListener != null) {
                        if (isCompleteView) {
                            showListener.onRewarded(new RewardItem() {
                                @Override
                                public String getType() {
                                    return reward;
                                }

                                @Override
                                public long getAmount() {
                                    return (long) rewardAmount;
                                }
                            });
                        }
                        showListener.onAdClosed();
                    }
                }

                @Override
                public void onShowFail(String errorMsg) {
                    OpenLogger.logw("Mobvista.RewardVideoListener.onShowFail : " + errorMsg);
                    if (showListener != null) {
                        // Show failures go to showListener in the same MEDIATION_ERROR plus
                        // network_desc form used for load failures.
                        Bundle extra = new Bundle();
                        extra.putString("network_desc", errorMsg);
                        showListener.onAdShowFailed(AdiscopeError.MEDIATION_ERROR, extra);
                    }
                }

                @Override
                public void onVideoAdClicked(String placementId, String unitId) {
                    OpenLogger.logw("Mobvista.RewardVideoListener.onVideoAdClicked placementId: " + placementId + ", unitId: " + unitId);
                    if (showListener != null) {
                        // Clicks are logged with both ids before being forwarded.
                        showListener.onAdClick();
                    }
                }

                @Override
                public void onVideoComplete(String placementId, String unitId) {
                    // Video completion and the end card below are only logged; the reward comes
                    // from onAdClose instead.
                    OpenLogger.logw("Mobvista.RewardVideoListener.onVideoComplete placementId: " + placementId + ", unitId: " + unitId);
                }

                @Override
                public void onEndcardShow(String placementId, String unitId) {
                    OpenLogger.logw("Mobvista.RewardVideoListener.onEndcardShow placementId: " + placementId + ", unitId: " + unitId);
                }
            };
        }

        return networkLoadListener;
    }

}
