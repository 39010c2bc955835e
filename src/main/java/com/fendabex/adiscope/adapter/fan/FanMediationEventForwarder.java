/*
 * Turns Audience Network SDK callbacks into mediation events. getNetworkInitListener reports the
 * SDK init outcome to initListener. getNetworkLoadListener returns one listener that drives both
 * the load side (loadListener) and the show side (showListener). Both listeners are created on
 * first request and cached in inherited fields, so every ad the adapter loads shares the same
 * callback object. Each callback checks its target listener for null first, so an event arriving
 * while no listener is set is dropped.
 */
package com.fendabex.adiscope.adapter.fan;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.RewardedVideoAdListener;
import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.mediation.AbsMediationEventForwarder;
import com.fendabex.adiscope.reward.RewardItem;
import com.fendabex.adiscope.util.OpenLogger;

/**
 * Forwards Facebook Audience Network init, load and show events to the mediation layer.
 */
public class FanMediationEventForwarder extends AbsMediationEventForwarder<AudienceNetworkAds.InitListener,
        RewardedVideoAdListener, Void, Void> {

    public FanMediationEventForwarder(Activity activity) {
        super(activity);
    }

    @Override
    public AudienceNetworkAds.InitListener getNetworkInitListener() {

        // Built once and cached; later calls return the same instance.
        if (networkInitListener == null) {
            networkInitListener = new AudienceNetworkAds.InitListener() {
                @Override
                public void onInitialized(AudienceNetworkAds.InitResult result) {
                    if (initListener != null) {
                        // Only the success flag of the SDK's result is passed on, not its message.
                        initListener.onResultInit(result.isSuccess());
                    }
                }
            };
        }

        return networkInitListener;
    }

    @Override
    public RewardedVideoAdListener getNetworkLoadListener() {
        if (networkLoadListener == null) {
            networkLoadListener = new RewardedVideoAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Logs the code and message, writing "null" in place of each when no error
                    // object is given.
                    OpenLogger.logw("fan.RewardedVideoAdListener.error. errorCode : " + ((adError != null) ? adError.getErrorCode() : "null")
                    + ", errorMessage : " + ((adError != null) ? adError.getErrorMessage() : "null"));

                    // Compares by reference with the SDK's NO_FILL constant; the two branches
                    // differ only in their log line, and both report the same failure below.
                    if (adError == AdError.NO_FILL) {
                        OpenLogger.logw("fan.RewardedVideoAdListener.load error - no fill");
                    }
                    else {
                        OpenLogger.logw("fan.RewardedVideoAdListener.load error - etc");
                    }
                    if (loadListener != null) {
                        Bundle extra = new Bundle();
                        // The SDK's own message and code travel in the extra bundle under
                        // network_desc and network_error_code, while the error reported is
                        // MEDIATION_ERROR in every case.
                        extra.putString("network_desc", adError.getErrorMessage());
                        extra.putInt("network_error_code", adError.getErrorCode());
                        loadListener.onFailedLoad(AdiscopeError.MEDIATION_ERROR, extra);
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // The ad argument is used only for logging its placement id; the mediation
                    // layer just receives a success signal.
                    OpenLogger.logw("fan.RewardedVideoAdListener.onAdLoaded : "
                            + ((ad != null) ? ad.getPlacementId() : "ad is null"));
                    if (loadListener != null) {
                        loadListener.onSuccessLoad();
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    if (showListener != null) {
                        showListener.onAdClick();
                    }
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // The impression callback is what the mediation layer treats as the ad
                    // opening.
                    if (showListener != null) {
                        showListener.onAdOpened();
                    }
                }

                @Override
                public void onRewardedVideoCompleted() {
                    if (showListener != null) {
                        // The SDK's completion callback carries no reward data, so a fixed item
                        // with an empty type and an amount of 1 is reported.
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
                }

                @Override
                public void onRewardedVideoClosed() {
                    // Close is forwarded whether or not onRewardedVideoCompleted fired before it.
                    if (showListener != null) {
                        showListener.onAdClosed();
                    }
                }
            };
        }

        return networkLoadListener;
    }

}
