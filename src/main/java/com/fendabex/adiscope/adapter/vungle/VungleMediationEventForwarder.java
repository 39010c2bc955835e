/*
 * Turns Vungle SDK callbacks into Adiscope mediation events. Each getter builds its Vungle
 * callback once, caches it in an inherited field and returns that same object afterwards, so the
 * adapter can pass it to Vungle repeatedly. Every relay checks the matching Adiscope listener
 * (initListener, loadListener or showListener) for null at the moment the event arrives. Events
 * that come before a listener is attached are therefore dropped rather than queued.
 */
package com.fendabex.adiscope.adapter.vungle;

import android.app.Activity;
import android.os.Bundle;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.mediation.AbsMediationEventForwarder;
import com.fendabex.adiscope.reward.RewardItem;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.error.VungleException;

public class VungleMediationEventForwarder extends AbsMediationEventForwarder<InitCallback, LoadAdCallback, PlayAdCallback, Void> {
    public VungleMediationEventForwarder(Activity activity) {
        super(activity);
    }

    @Override
    public InitCallback getNetworkInitListener() {
        if (this.networkInitListener == null) {
            this.networkInitListener = new InitCallback() {
                @Override
                public void onSuccess() {
                    // Init success and init error both collapse to a boolean; the exception detail
                    // is not passed on.
                    if(initListener != null)
                        initListener.onResultInit(true);
                }

                @Override
                public void onError(VungleException throwable) {
                    if(initListener != null)
                        initListener.onResultInit(false);
                }

                // Auto-cache notices are ignored.
                @Override
                public void onAutoCacheAdAvailable(String placementReferenceId) {

                }
            };
        }



        return this.networkInitListener;
    }

    @Override
    public LoadAdCallback getNetworkLoadListener() {
        if (this.networkLoadListener == null) {
            this.networkLoadListener = new LoadAdCallback() {
                @Override
                public void onAdLoad(String placementReferenceId) {
                    // The Vungle placement reference id is passed on as the loaded id.
                    if(loadListener != null)
                        loadListener.onSuccessLoad(placementReferenceId);
                }

                @Override
                public void onError(String placementReferenceId, VungleException throwable) {
                    if(loadListener != null) {
                        // Vungle's message and numeric code travel in the extra bundle under
                        // network_desc and network_error_code, while the Adiscope-level code is
                        // always MEDIATION_ERROR.
                        Bundle extra = new Bundle();
                        extra.putString("network_desc", throwable.getLocalizedMessage());
                        extra.putInt("network_error_code", throwable.getExceptionCode());
                        loadListener.onFailedLoad(AdiscopeError.MEDIATION_ERROR, extra);
                    }
                }
            };
        }

        return this.networkLoadListener;
    }
    
    @Override
    public PlayAdCallback getNetworkShowListener() {
        if (this.networkShowListener == null) {
            this.networkShowListener = new PlayAdCallback() {

                @Override
                public void onAdStart(String placementReferenceId) {
                    if(showListener != null) {
                        showListener.onAdOpened();
                    }
                }

                // The single-argument end callback does nothing; reward and close are driven only
                // by the three-argument variant below.
                @Override
                public void onAdEnd(String placementReferenceId) {

                }

                @Override
                public void onAdEnd(String placementReferenceId, boolean b, boolean b1) {
                    // The reward is reported before the close, with an amount of 1 and whatever
                    // the flags b and b1 say, so listeners see onRewarded and then onAdClosed for
                    // every ad that ends this way.
                    if(showListener != null) {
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
                        showListener.onAdClosed();
                    }
                }

                @Override
                public void onAdClick(String placementReferenceId) {
                    if (showListener != null) {
                        showListener.onAdClick();
                    }
                }

                // Left empty, like onAdRewarded and onError below, so leaving the app, Vungle's
                // own reward notice and play errors produce no Adiscope event.
                @Override
                public void onAdLeftApplication(String placementReferenceId) {

                }

                @Override
                public void onAdRewarded(String placementReferenceId) {

                }

                @Override
                public void onError(String placementReferenceId, VungleException throwable) {

                }
            };
        }

        return this.networkShowListener;
    }

}
