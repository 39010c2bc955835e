/*
 * Turns AppLovin callbacks into the Adiscope init, load, show and reward events of
 * AbsMediationEventForwarder. Each getter builds its network listener once and caches it in an
 * inherited field, so the adapter gets the same instance on every call. The reward listener and
 * the show listener share isRewardVerified, mRewardedUnit and mRewardedAmount: a verified reward
 * is recorded first, and onRewarded fires only when playback then ends fully watched. Load results
 * reset the flag so that state from one ad does not carry into the next.
 */
package com.fendabex.adiscope.adapter.applovin;

import android.app.Activity;
import android.os.Bundle;

import com.applovin.e.a_2;
import com.applovin.e.d;
import com.applovin.e.e;
import com.applovin.e.i;
import com.applovin.e.m;
import com.applovin.e.n;
import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.mediation.AbsMediationEventForwarder;
import com.fendabex.adiscope.reward.RewardItem;
import com.fendabex.adiscope.util.Utils;

import java.util.Map;

public class AppLovinMediationEventForwarder extends AbsMediationEventForwarder<m.a_2, d, i, e> {
    private String mRewardedUnit;
    private long mRewardedAmount;
    /**
     * True only between a userRewardVerified call and the next load result, rejection or playback
     * end that clears it.
     */
    private boolean isRewardVerified = false;

    public AppLovinMediationEventForwarder(Activity activity) {
        super(activity);
    }

    @Override
    public m.a_2 getNetworkInitListener() {
        if (networkInitListener == null) {
            networkInitListener = new m.a_2() {
                @Override
                public void onSdkInitialized(n configuration) {
                    if (initListener != null) {
                        // Reports the same d() value that AppLovinAdapter.isInitialized returns.
                        initListener.onResultInit(m.a(mActivity).d());
                    }
                }
            };
        }
        return networkInitListener;
    }

    @Override
    public d getNetworkLoadListener() {
        if (networkLoadListener == null) {
            networkLoadListener = new d() {
                @Override
                public void adReceived(a_2 appLovinAd) {
                    // A fresh load clears any verification left over from an earlier ad.
                    isRewardVerified = false;
                    if (loadListener != null) {
                        loadListener.onSuccessLoad();
                    }
                }

                @Override
                public void failedToReceiveAd(int errorCode) {
                    isRewardVerified = false;
                    if (loadListener != null) {
                        Bundle bundle = new Bundle();
                        // Only the numeric code is forwarded; no network_desc is added on this
                        // path.
                        bundle.putInt("network_error_code", errorCode);
                        loadListener.onFailedLoad(AdiscopeError.MEDIATION_ERROR, bundle);
                    }
                }
            };
        }
        return networkLoadListener;
    }

    @Override
    public i getNetworkShowListener() {
        if (networkShowListener == null) {
            networkShowListener = new i() {
                @Override
                public void videoPlaybackBegan(a_2 appLovinAd) {
                    if (showListener != null) {
                        showListener.onAdOpened();
                    }
                }

                @Override
                public void videoPlaybackEnded(a_2 appLovinAd, double percentViewed, boolean fullyWatched) {
                    if (showListener != null) {
                        // Both conditions are needed: a verified reward with a partial view, or a
                        // full view without verification, closes the ad with no reward.
                        if (isRewardVerified && fullyWatched) {
                            // The item's getters read the fields when they are called, not when
                            // the item is created, so a later verification can change what they
                            // return.
                            showListener.onRewarded(new RewardItem() {
                                @Override
                                public String getType() {
                                    return mRewardedUnit;
                                }

                                @Override
                                public long getAmount() {
                                    return mRewardedAmount;
                                }
                            });
                        }
                        // Cleared before onAdClosed so the next playback starts unverified.
                        isRewardVerified = false;
                        showListener.onAdClosed();
                    }
                }
            };
        }
        return networkShowListener;
    }

    @Override
    public e getNetworkRewardListener() {
        if (networkRewardListener == null) {
            networkRewardListener = new e() {
                @Override
                public void userRewardVerified(a_2 appLovinAd, Map<String, String> map) {
                    isRewardVerified = true;
                    // The amount arrives as a string under the amount key and is converted to an
                    // int, then widened into the long field; the currency string becomes the
                    // reward type.
                    mRewardedAmount = Utils.convertStringToInt(map.get(AppLovinAdapter.APPLOVIN_AMOUNT));
                    mRewardedUnit = map.get(AppLovinAdapter.APPLOVIN_CURRENCY);
                }

                @Override
                public void userOverQuota(a_2 appLovinAd, Map<String, String> map) {
                }

                @Override
                public void userRewardRejected(a_2 appLovinAd, Map<String, String> map) {
                    // A rejection after verification cancels the pending reward, so the end of
                    // playback then closes the ad without onRewarded.
                    isRewardVerified = false;
                }

                public void userDeclinedToViewAd(a_2 appLovinAd) {
                }

                @Override
                public void validationRequestFailed(a_2 appLovinAd, int responseCode) {
                }
            };
        }
        return networkRewardListener;
    }
}
