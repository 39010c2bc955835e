package com.brareno.purchase.internal;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.purchase.api.model.IAPRequest;
import com.brareno.purchase.api.model.IAPResult;
import com.brareno.purchase.exception.PPPurchaseException;
import com.brareno.purchase.exception.model.PayErrorCode;
import com.brareno.purchase.model.PPStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the store implementations. A purchase runs as: server payload (pay id and developer
 * payload) → store payment → server verification → verify (the SDK's own check of the server
 * result). Only a result that passed all of these reaches the caller.
 *
 * @param <T> the store's own purchase record
 */
public abstract class PPPurchaseStore<T> {
    private static final PPLogger logger = PPLoggerFactory.getLogger(PPPurchaseStore.class);

    protected final PPStore mStore;

    /**
     * Fixes the store reported in every PPPurchaseException built by this class.
     */
    public PPPurchaseStore(PPStore store) {
        mStore = store;
    }

    public PPStore getStore() {
        return mStore;
    }

    /**
     * Asks the server for the pay id and developer payload of a new purchase.
     */
    protected abstract void requestDeveloperPayload(Activity activity, String inAppId, String userPayload, PPCallback<IAPRequest> callback);

    /**
     * Runs the store's payment for a prepared request.
     */
    protected abstract void payment(Activity activity, IAPRequest request, PPCallback<T> callback);

    /**
     * Verifies one purchase on the server, then calls verify; only a result that passed both is
     * delivered.
     */
    protected abstract void requestVerify(Context context, T data, PPCallback<IAPResult> callback);

    /**
     * Verifies several purchases on the server, then calls verify for each; only the results that
     * passed both are delivered.
     */
    protected abstract void requestVerify(Context context, List<T> purchases, PPCallback<List<IAPResult>> callback);

    /**
     * Consumes, acknowledges or drops the purchase with this pay id after the game delivered it.
     */
    public abstract void finishPurchase(Context context, String payId, PPCallback<Boolean> callback);

    /**
     * All purchases of this store that are not finished yet.
     */
    protected abstract void queryInventory(Context context, PPCallback<List<T>> callback);

    /**
     * The first unfinished purchase of the product, or null when there is none.
     */
    protected abstract void queryInventory(Context context, String inAppId, PPCallback<T> callback);

    /**
     * The SDK's check of a server verification result. It fails with the server's own error code
     * when the result is an error, and with API_ERR_PAY_VERIFY when the result is not marked
     * verified, has no pay id, or (Google Play) has no purchase token to finish it with.
     */
    protected void verify(Context context, IAPResult iapResult, PPCallback<Void> callback) {
        // A missing result counts as a failed verification, never as success.
        if (iapResult == null) {
            callback.onFail(new PPPurchaseException(mStore, PayErrorCode.API_ERR_PAY_VERIFY.code));
            return;
        }
        // This check comes before the verified flag so the server's own error code, product and
        // message reach the caller instead of the generic API_ERR_PAY_VERIFY.
        if (iapResult.isError()) {
            logger.w("verify, server error: %s", iapResult);
            callback.onFail(new PPPurchaseException(mStore, iapResult.getErrorCode(), iapResult.getUseType(), iapResult.getInappId(), iapResult.getErrorMessage()));
            return;
        }
        // Google Play needs the purchase token to consume or acknowledge later; without it the
        // purchase could never be finished, so it is rejected here.
        if (!iapResult.isVerified() || TextUtils.isEmpty(iapResult.getPayId())
                || (mStore == PPStore.GOOGLEPLAY && TextUtils.isEmpty(iapResult.getGooglePurchaseToken()))) {
            logger.w("verify, not verified: %s", iapResult);
            callback.onFail(new PPPurchaseException(mStore, PayErrorCode.API_ERR_PAY_VERIFY.code, iapResult.getUseType(), iapResult.getInappId(), PayErrorCode.API_ERR_PAY_VERIFY.name()));
            return;
        }
        // Success carries no value; the caller keeps the IAPResult it passed in.
        callback.onSuccess(null);
    }

    /**
     * Buys one product: payload, payment, then server verification and verify. The server's
     * payload must name the requested product and carry a pay id, and the verified result must
     * carry the same pay id.
     */
    public void purchase(final Activity activity, final String inAppId, final String userPayload, final PPCallback<IAPResult> callback) {
        logger.d("purchase, store: %s, inAppId: %s", mStore, inAppId);
        requestDeveloperPayload(activity, inAppId, userPayload, new PPCallbackWrapped<IAPResult, IAPRequest>(callback) {
            @Override
            public void onSuccess(final IAPRequest request) {
                // This check guarantees a non-empty pay id, which the equals call in the
                // verification step relies on.
                if (request == null || TextUtils.isEmpty(request.getPayId())) {
                    onFail(new PPPurchaseException(mStore, PayErrorCode.API_ERR_PAY_INVALID_PAY_ID.code, null, inAppId, PayErrorCode.API_ERR_PAY_INVALID_PAY_ID.name()));
                    return;
                }
                // TextUtils.equals treats two nulls as equal. A missing use type is rejected
                // because the error JSON and the store's payment both need to know how the product
                // is used.
                if (!TextUtils.equals(inAppId, request.getInappId()) || request.getUseType() == null) {
                    onFail(new PPPurchaseException(mStore, PayErrorCode.API_ERR_PAY_VERIFY.code, request.getUseType(), inAppId, "payload does not match the requested product"));
                    return;
                }
                // Each step wraps mOriginal, so a failure at any stage goes straight to the
                // caller's callback.
                payment(activity, request, new PPCallbackWrapped<IAPResult, T>(mOriginal) {
                    @Override
                    public void onSuccess(T data) {
                        requestVerify(activity, data, new PPCallback<IAPResult>(mOriginal) {
                            @Override
                            public void onSuccess(IAPResult result) {
                                // A verified result for a different pay id, such as an older
                                // unfinished purchase, is refused so the caller never delivers the
                                // wrong order.
                                if (result == null || !request.getPayId().equals(result.getPayId())) {
                                    onFail(new PPPurchaseException(mStore, PayErrorCode.API_ERR_PAY_VERIFY.code, request.getUseType(), inAppId, "verified pay id does not match the request"));
                                    return;
                                }
                                super.onSuccess(result);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Verifies every unfinished purchase again and delivers the ones that passed, so the game can
     * deliver and finish them. Nothing unfinished gives an empty list.
     */
    public void retryUnfinishedPurchase(final Activity activity, final PPCallback<List<IAPResult>> callback) {
        logger.d("retryUnfinishedPurchase, store: %s", mStore);
        queryInventory(activity, new PPCallbackWrapped<List<IAPResult>, List<T>>(callback) {
            @Override
            public void onSuccess(List<T> purchases) {
                // The verify endpoints fail on an empty answer, so nothing unfinished skips the
                // server and yields an empty list instead of an error.
                if (purchases == null || purchases.isEmpty()) {
                    onOriginalSuccess(new ArrayList<IAPResult>());
                    return;
                }
                // Results go straight to the caller's callback; requestVerify already filters out
                // the ones that fail verify.
                requestVerify(activity, purchases, mOriginal);
            }
        });
    }
}
