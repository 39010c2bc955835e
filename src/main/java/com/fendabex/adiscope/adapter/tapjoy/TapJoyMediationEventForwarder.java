/*
 * Turns Tapjoy SDK callbacks into the mediation layer's init, load, show and reward events. Each
 * getter builds its Tapjoy listener once and caches it in the base-class field, so repeated calls
 * return the same instance. A successful connection leads to a user-id call before init is
 * reported. Placement request callbacks become load success or failure, while dismiss and click,
 * which arrive on the same listener, become show events. A completed video starts a
 * currency-balance query, and the answer to that query is what gets delivered as the reward.
 */
package com.fendabex.adiscope.adapter.tapjoy;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.fendabex.adiscope.AdiscopeDescription;
import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.mediation.AbsMediationEventForwarder;
import com.fendabex.adiscope.reward.RewardItem;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.TJSetUserIDListener;
import com.tapjoy.Tapjoy;

public class TapJoyMediationEventForwarder extends AbsMediationEventForwarder<TJConnectListener, TJPlacementListener, TJPlacementVideoListener, TJGetCurrencyBalanceListener> {

    public TapJoyMediationEventForwarder(Activity activity) {
        super(activity);
    }

    @Override
    public TJConnectListener getNetworkInitListener() {

        if (networkInitListener == null) {
            networkInitListener = new TJConnectListener() {
                @Override
                public void onConnectSuccess() {
                    // Init is reported only after a user id is set, and only when mUnitId is
                    // non-empty. The id is the unit id joined to itself with a bar, so unit id u1
                    // gives u1|u1. The adapter's loadPlacement later sets the user id again, to
                    // the trace id.
                    if (!TextUtils.isEmpty(mUnitId)) {
                        Tapjoy.setUserID(mUnitId + "|" + mUnitId, new TJSetUserIDListener() {
                            @Override
                            public void onSetUserIDSuccess() {
                                // Tapjoy receives the activity before success is reported.
                                Tapjoy.setActivity(mActivity);
                                initListener.onResultInit(true);
                            }

                            @Override
                            public void onSetUserIDFailure(String s) {
                                // Failing to set the user id fails initialization, the same way a
                                // connection failure does.
                                initListener.onResultInit(false);
                            }
                        });
                    }
                }

                @Override
                public void onConnectFailure() {
                    initListener.onResultInit(false);
                }
            };
        }
        return networkInitListener;
    }

    @Override
    public TJPlacementListener getNetworkLoadListener() {

        if (networkLoadListener == null) {
            networkLoadListener = new TJPlacementListener() {

                @Override
                public void onRequestSuccess(TJPlacement tjPlacement) {
                    // A successful request with no content available is treated as a load failure
                    // at once. When content is available nothing is reported here, and the result
                    // waits for onContentReady.
                    if (loadListener != null && !tjPlacement.isContentAvailable()) {
                        Bundle errorBundle = new Bundle();
                        errorBundle.putString("desc", AdiscopeDescription.TAPJOY_NOT_AVAILABLE);
                        loadListener.onFailedLoad(AdiscopeError.MEDIATION_ERROR, errorBundle);
                    }
                }

                @Override
                public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
                    if (loadListener != null) {
                        Bundle errorBundle = new Bundle();
                        // Tapjoy's error message and numeric code are forwarded under network_desc
                        // and network_error_code.
                        errorBundle.putString("network_desc", tjError.message);
                        errorBundle.putInt("network_error_code", tjError.code);
                        loadListener.onFailedLoad(AdiscopeError.MEDIATION_ERROR, errorBundle);
                    }
                }

                @Override
                public void onContentReady(TJPlacement tjPlacement) {
                    // Readiness is checked again on the placement itself. If it is not ready, the
                    // load fails with TAPJOY_NOT_READY_CONTENT instead of succeeding.
                    if (loadListener != null && tjPlacement.isContentReady()) {
                        loadListener.onSuccessLoad();
                    } else if (loadListener != null) {
                        Bundle errorBundle = new Bundle();
                        errorBundle.putString("desc", AdiscopeDescription.TAPJOY_NOT_READY_CONTENT);
                        loadListener.onFailedLoad(AdiscopeError.MEDIATION_ERROR, errorBundle);
                    }
                }

                @Override
                public void onContentShow(TJPlacement tjPlacement) {

                }

                @Override
                public void onContentDismiss(TJPlacement tjPlacement) {
                    // Dismissing the placement is the close event for the show, even though it
                    // arrives on the load listener.
                    if (showListener != null) {
                        showListener.onAdClosed();
                    }

                }

                @Override
                public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {

                }

                @Override
                public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {

                }

                @Override
                public void onClick(TJPlacement tjPlacement) {
                    if (showListener != null) {
                        showListener.onAdClick();
                    }
                }
            };
        }
        return networkLoadListener;
    }

    @Override
    public TJPlacementVideoListener getNetworkShowListener() {

        if (networkShowListener == null) {
            networkShowListener = new TJPlacementVideoListener() {

                @Override
                public void onVideoStart(TJPlacement tjPlacement) {
                    if (showListener != null) {
                        showListener.onAdOpened();
                    }
                }

                @Override
                public void onVideoError(TJPlacement tjPlacement, String s) {
                    if (showListener != null) {
                        Bundle errorBundle = new Bundle();
                        errorBundle.putString("network_desc", s);
                        showListener.onAdShowFailed(AdiscopeError.MEDIATION_ERROR, errorBundle);
                    }
                }

                @Override
                public void onVideoComplete(TJPlacement tjPlacement) {
                    // Completion does not reward directly. It asks Tapjoy for the currency
                    // balance, and the reward listener turns that answer into the reward.
                    Tapjoy.getCurrencyBalance(getNetworkRewardListener());
                }
            };
        }
        return networkShowListener;
    }

    @Override
    public TJGetCurrencyBalanceListener getNetworkRewardListener() {

        if (networkRewardListener == null) {
            networkRewardListener = new TJGetCurrencyBalanceListener() {
                @Override
                public void onGetCurrencyBalanceResponse(final String currencyName, final int balance) {
                    if (showListener != null) {
                        // The reward carries the currency name and the whole balance returned, not
                        // a difference: a balance of 150 gives a reward amount of 150.
                        showListener.onRewarded(new RewardItem() {
                            @Override
                            public String getType() {
                                return currencyName;
                            }

                            @Override
                            public long getAmount() {
                                return balance;
                            }
                        });
                    }
                }

                @Override
                public void onGetCurrencyBalanceResponseFailure(String s) {
                    // If the balance cannot be fetched, the show is reported as failed with
                    // Tapjoy's message, even though the video already completed.
                    if (showListener != null) {
                        Bundle errorBundle = new Bundle();
                        errorBundle.putString("network_desc", s);
                        showListener.onAdShowFailed(AdiscopeError.MEDIATION_ERROR, errorBundle);
                    }
                }
            };
        }
        return networkRewardListener;
    }
}
