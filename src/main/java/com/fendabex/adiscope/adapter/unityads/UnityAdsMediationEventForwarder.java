/*
 * Maps Unity Ads callbacks onto the mediation layer's init, load and show events. Each listener is
 * built lazily once and cached in the base-class field. There is no separate reward listener,
 * hence the Void type argument: the reward is created inside the show listener when a video
 * finishes as completed. Each forwarding callback checks that the matching mediation listener is
 * set before passing anything on.
 */
package com.fendabex.adiscope.adapter.unityads;

import android.app.Activity;
import android.os.Bundle;

import com.fendabex.adiscope.AdiscopeDescription;
import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.mediation.AbsMediationEventForwarder;
import com.fendabex.adiscope.reward.RewardItem;
import com.fendabex.adiscope.util.OpenLogger;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;

public class UnityAdsMediationEventForwarder extends AbsMediationEventForwarder<IUnityAdsInitializationListener, IUnityAdsLoadListener, IUnityAdsListener, Void> {

    public UnityAdsMediationEventForwarder(Activity activity) {
        super(activity);
    }

    @Override
    public IUnityAdsInitializationListener getNetworkInitListener() {
        if (networkInitListener == null) {
            networkInitListener = new IUnityAdsInitializationListener() {
                @Override
                public void onInitializationComplete() {
                    if (initListener != null) {
                        initListener.onResultInit(true);
                    }
                }

                @Override
                public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String s) {
                    if (initListener != null) {
                        initListener.onResultInit(false);
                    }
                }
            };
        }
        return networkInitListener;
    }

    @Override
    public IUnityAdsLoadListener getNetworkLoadListener() {
        if (networkLoadListener == null) {
            networkLoadListener = new IUnityAdsLoadListener() {
                @Override
                public void onUnityAdsAdLoaded(String placementId) {
                    if (loadListener != null) {
                        // The loaded placement id is passed along with the success.
                        loadListener.onSuccessLoad(placementId);
                    }
                }

                @Override
                public void onUnityAdsFailedToLoad(String placementId) {
                    if (loadListener != null) {
                        Bundle errorBundle = new Bundle();
                        errorBundle.putString("desc", AdiscopeDescription.UNITYADS_LOAD_FAILED);
                        // Every load failure is reported as no fill with the fixed
                        // UNITYADS_LOAD_FAILED description, because the callback carries only the
                        // placement id.
                        loadListener.onFailedLoad(AdiscopeError.NO_FILL, errorBundle);
                    }
                }
            };
        }
        return networkLoadListener;
    }

    @Override
    public IUnityAdsListener getNetworkShowListener() {
        if (networkShowListener == null) {
            networkShowListener = new IUnityAdsListener() {

                @Override
                public void onUnityAdsReady(String s) {
                    // Readiness here is only logged; load results come from the load listener.
                    OpenLogger.logw("Unityads.onPlacementContentReady : " + s);
                }

                // Implementation for IUnityAdsListener interface
                @Override
                public void onUnityAdsStart(String zoneId) {
                    if (showListener != null) {
                        showListener.onAdOpened();
                    }
                }

                // Implementation for IUnityAdsListener interface
                @Override
                public void onUnityAdsFinish(String zoneId, UnityAds.FinishState result) {
                    if (showListener != null) {
                        // Only a COMPLETED finish earns a reward, with an empty type and an amount
                        // of 1. Skipped or errored finishes go straight to close. Close always
                        // follows, so any reward is delivered before onAdClosed.
                        if (result == UnityAds.FinishState.COMPLETED) {
                            showListener.onRewarded(new RewardItem() {
                                @Override
                                public String getType() {
                                    return "";
                                }

                                @Override
                                public long getAmount() {
                                    return 1;
                                }
                            });
                        }

                        showListener.onAdClosed();
                    }
                }

                // Implementation for IUnityAdsListener interface
                @Override
                public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
                    // SDK errors are only logged and are not forwarded as show failures.
                    OpenLogger.logw("Unityads.onUnityServicesError : " + error.name() + ", message : " + message);
                }
            };
        }

        return networkShowListener;
    }
}
