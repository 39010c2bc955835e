// Stand-in for the Google Mobile Ads SDK (AdMob / Ad Manager): only on Google's Maven repository;
// serves no ads and makes no network requests.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * A rewarded ad that loads at once and, when shown, plays through: showed, impression, reward
 * ("coin", 1, the stand-in's ad unit reward), dismissed. Like the real ad it can be shown once.
 * Every callback is posted to the main looper.
 */
public class RewardedAd {
    static final String REWARD_TYPE = "coin";
    static final int REWARD_AMOUNT = 1;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private FullScreenContentCallback mCallback;
    private boolean mShown;

    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, final RewardedAdLoadCallback callback) {
        AdLoadCallback.deliver(adUnitId, callback, new RewardedAd());
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        mCallback = callback;
    }

    public void show(Activity activity, final OnUserEarnedRewardListener listener) {
        final boolean alreadyShown = mShown;
        mShown = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                FullScreenContentCallback callback = mCallback;
                if (alreadyShown) {
                    if (callback != null) {
                        callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown."));
                    }
                    return;
                }
                if (callback != null) {
                    callback.onAdShowedFullScreenContent();
                    callback.onAdImpression();
                }
                if (listener != null) {
                    listener.onUserEarnedReward(new RewardItem() {
                        @Override
                        public String getType() {
                            return REWARD_TYPE;
                        }

                        @Override
                        public int getAmount() {
                            return REWARD_AMOUNT;
                        }
                    });
                }
                if (callback != null) {
                    callback.onAdDismissedFullScreenContent();
                }
            }
        });
    }
}
