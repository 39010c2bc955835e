/*
 * Translates AdMob rewarded-ad callbacks into the framework's init, load and show listeners held
 * by the base class. The init and load callback objects are built on first request and cached in
 * base-class fields, so every later call returns the same instance; show and reward callbacks are
 * built anew on every call. Only the init result is moved to the UI thread; load, show and reward
 * events reach the listeners on whatever thread AdMob calls them.
 */
package com.fendabex.adiscope.adapter.admob;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.mediation.AbsMediationEventForwarder;

public class AdMobMediationEventForwarder extends AbsMediationEventForwarder<OnInitializationCompleteListener, RewardedAdLoadCallback, FullScreenContentCallback, OnUserEarnedRewardListener> {

    public AdMobMediationEventForwarder(Activity activity) {
        super(activity);
    }

    @Override
    public OnInitializationCompleteListener getNetworkInitListener() {
        if (networkInitListener == null) {
            networkInitListener = new OnInitializationCompleteListener() {

                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    // Success is reported as true without reading initializationStatus, so
                    // per-adapter states inside it do not affect the result.
                    if (initListener != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initListener.onResultInit(true);
                            }
                        });
                    }
                }
            };
        }
        return networkInitListener;
    }

    @Override
    public RewardedAdLoadCallback getNetworkLoadListener() {

        if (networkLoadListener == null) {
            networkLoadListener = new RewardedAdLoadCallback() {

                @Override
                public void onAdLoaded(RewardedAd rewardedAd) {
                    super.onAdLoaded(rewardedAd);
                    // A null loadListener drops the result; because the callback is cached, it
                    // forwards to whatever loadListener holds when AdMob answers, not when the
                    // callback was built.
                    if (loadListener != null) {
                        loadListener.onSuccessLoad(rewardedAd);
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                    if (loadListener != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("network_desc", adError.getMessage());
                        bundle.putInt("network_error_code", adError.getCode());
                        // Every AdMob load failure maps to MEDIATION_ERROR; AdMob's own message
                        // and code travel in the bundle under network_desc and network_error_code.
                        loadListener.onFailedLoad(AdiscopeError.MEDIATION_ERROR, bundle);
                    }
                }
            };
        }

        return networkLoadListener;
    }

    @Override
    public FullScreenContentCallback getNetworkShowListener() {
        // showListener is read without a null check in each callback, so it must be set before
        // AdMob delivers any show event.
        return new FullScreenContentCallback() {

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                Bundle bundle = new Bundle();
                bundle.putString("network_desc", adError.getMessage());
                bundle.putInt("network_error_code", adError.getCode());
                showListener.onAdShowFailed(AdiscopeError.MEDIATION_ERROR, bundle);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                // AdMob's showed event becomes onAdOpened, and dismissal below becomes onAdClosed.
                showListener.onAdOpened();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                showListener.onAdClosed();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }
        };
    }

    @Override
    public OnUserEarnedRewardListener getNetworkRewardListener() {
        return new OnUserEarnedRewardListener() {

            @Override
            public void onUserEarnedReward(final RewardItem rewardItem) {
                // The AdMob reward is wrapped, not copied: each getType or getAmount call reads
                // the original item again.
                showListener.onRewarded(new com.fendabex.adiscope.reward.RewardItem() {
                    @Override
                    public String getType() {
                        return rewardItem.getType();
                    }

                    @Override
                    public long getAmount() {
                        // The int amount widens to long without loss, e.g. 10 becomes 10L.
                        return (long) rewardItem.getAmount();
                    }
                });
            }
        };
    }
}
