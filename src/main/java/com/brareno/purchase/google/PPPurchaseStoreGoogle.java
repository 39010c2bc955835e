/*
 * Connects the app's purchase flow to Google Play Billing. A purchase gets a developer payload
 * from the server, launches the Play billing flow, and has the signed purchase checked by the
 * server. The purchase is then finished by consuming or acknowledging it on the device. Server
 * verification stores each payId's Google purchase token in a static map, and finishPurchase needs
 * that token, so verification must come before finishing. Every public entry point opens its own
 * BillingClient through setupIap, and SetupCallback ends that connection once the caller's result
 * is delivered.
 */
package com.brareno.purchase.google;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.brareno.R;
import com.brareno.analytics.PPTracking;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.base.exception.PPTimeoutException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.network.exception.PPNetworkException;
import com.brareno.purchase.api.model.IAPRequest;
import com.brareno.purchase.api.model.IAPResult;
import com.brareno.purchase.exception.PPPurchaseException;
import com.brareno.purchase.exception.model.PayErrorCode;
import com.brareno.purchase.google.api.PPPurchaseGoogleApi;
import com.brareno.purchase.google.model.GoogleErrorCode;
import com.brareno.purchase.google.model.Purchase;
import com.brareno.purchase.internal.PPPurchaseStore;
import com.brareno.purchase.model.PPStore;
import com.brareno.purchase.model.ProductType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PPPurchaseStoreGoogle extends PPPurchaseStore<Purchase> {
    private static final PPLogger logger = PPLoggerFactory.getLogger(PPPurchaseStoreGoogle.class);
    /**
     * Maps a server payId to the Google purchase token returned by verification. It is static, so
     * every instance shares it. The verify methods fill it, and finishPurchase reads and removes
     * entries; an entry is dropped when local verification fails.
     */
    private static final Map<String, String> purchaseToken = new HashMap<>();

    public PPPurchaseStoreGoogle() {
        super(PPStore.GOOGLEPLAY);
    }

    /**
     * Sends one purchase to the server as a one-element order list and uses the first result. The
     * token is kept only while local verify succeeds. A timeout or network error asks the user
     * whether to retry instead of failing at once.
     */
    @Override
    protected void requestVerify(final Context context, final Purchase data, final PPCallback<IAPResult> callback) {
        PPPurchaseGoogleApi.requestVerifyV3(convertToGoogleOrder(Collections.singletonList(data)), new PPCallbackWrapped<IAPResult, List<IAPResult>>(callback) {
            @Override
            public void onSuccess(final List<IAPResult> verifyResult) {
                // Assumes the server returns at least one result for the single order sent.
                final IAPResult iapResult = verifyResult.get(0);
                // Stores the token before local verify, so finishPurchase can find it as soon as
                // the caller is told of success.
                purchaseToken.put(iapResult.getPayId(), iapResult.getGooglePurchaseToken());
                verify(context, iapResult, new PPCallbackWrapped<IAPResult, Void>(mOriginal) {
                    @Override
                    public void onSuccess(Void value) {
                        // The caller gets the server's IAPResult, not the Void that verify
                        // produced.
                        super.onOriginalSuccess(iapResult);
                    }

                    @Override
                    public void onFail(PPException e) {
                        purchaseToken.remove(iapResult.getPayId());
                        super.onFail(e);
                    }
                });
            }

            @Override
            public void onFail(PPException e) {
                // Only transport-level failures offer a retry; other server errors pass straight
                // to the caller.
                if (e instanceof PPTimeoutException || e instanceof PPNetworkException) {
                    PPDialogUtil.makeConfirmWithCancelDialog(context, context.getString(R.string.pp_pay_deliver_wait), R.string.pp_btn_retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // Retry repeats the whole server request with the same purchase
                                // and the original callback.
                                requestVerify(context, data, mOriginal);
                            } else {
                                // A purchase whose sku type equals BillingClient.SkuType.INAPP is
                                // reported as CONSUMABLE; any other type is reported as
                                // SUBSCRIPTION.
                                final ProductType type = BillingClient.SkuType.INAPP.equals(data.getSkuType()) ? ProductType.CONSUMABLE : ProductType.SUBSCRIPTION;
                                mOriginal.onFail(new PPPurchaseException(PPStore.GOOGLEPLAY, PayErrorCode.API_ERR_PAY_VERIFY_TIMEOUT.code, type, data.getSku(), PayErrorCode.API_ERR_PAY_VERIFY_TIMEOUT.name()));
                            }
                        }
                    });
                } else {
                    super.onFail(e);
                }
            }
        });
    }

    /**
     * Verifies a batch of purchases. Results that fail local verify are dropped, not reported as
     * errors. For example, with three results where the second fails verify, the caller gets a
     * list holding the first and third.
     */
    @Override
    protected void requestVerify(final Context context, final List<Purchase> purchases, final PPCallback<List<IAPResult>> callback) {
        // Starts the shared token map empty for this batch, so entries from earlier verifications
        // no longer resolve in finishPurchase.
        purchaseToken.clear();
        PPPurchaseGoogleApi.requestVerifyV3(convertToGoogleOrder(purchases), new PPCallback<List<IAPResult>>(callback) {
            // Collects results that passed local verify. Each anonymous callback instance keeps
            // its own list across the recursive calls.
            private final List<IAPResult> mVerifyList = new ArrayList<>();

            @Override
            public void onSuccess(final List<IAPResult> verifyResult) {
                // The recursion ends when the server list has been drained, and the accumulated
                // list is then handed to the caller.
                if (verifyResult.isEmpty()) {
                    super.onSuccess(mVerifyList);
                    return;
                }
                // Removing the head shrinks the server list in place, so each later onSuccess call
                // handles the next result.
                final IAPResult iapResult = verifyResult.remove(0);
                purchaseToken.put(iapResult.getPayId(), iapResult.getGooglePurchaseToken());
                // Keeps a reference to this outer callback, so the inner listener can re-enter it
                // with the remaining list.
                final PPCallback<List<IAPResult>> verifyCallback = this;
                // verify one result at a time, then continue with the remaining list
                verify(context, iapResult, new PPCallback<Void>() {
                    @Override
                    public void onSuccess(Void value) {
                        mVerifyList.add(iapResult);
                        verifyCallback.onSuccess(verifyResult);
                    }

                    @Override
                    public void onFail(PPException e) {
                        purchaseToken.remove(iapResult.getPayId());
                        // A failure still continues with the rest of the list; only the token for
                        // the failed payId is discarded.
                        verifyCallback.onSuccess(verifyResult);
                    }
                });
            }
        });
    }

    /**
     * Asks the server for the payload used to start a billing flow for inAppId. A network or
     * timeout error shows a retry dialog; retry repeats the request and cancel fails with
     * PPCancelException.
     */
    @Override
    protected void requestDeveloperPayload(final Activity activity, final String inAppId, final String userPayload, final PPCallback<IAPRequest> callback) {
        logger.d("Generate Developer Payload");
        PPPurchaseGoogleApi.requestIapPayloadV3(inAppId, userPayload, new PPCallback<IAPRequest>(callback) {
            @Override
            public void onFail(PPException e) {
                if (e instanceof PPTimeoutException || e instanceof PPNetworkException) {
                    PPDialogUtil.makeConfirmWithCancelDialog(activity, activity.getString(R.string.pp_network_error), R.string.pp_btn_retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                requestDeveloperPayload(activity, inAppId, userPayload, mCallback);
                            } else {
                                mCallback.onFail(new PPCancelException());
                            }
                        }
                    });
                } else {
                    super.onFail(e);
                }
            }
        });
    }

    /**
     * Runs one purchase. It sets up a client with a purchase listener, looks up the SKU, and
     * launches the billing flow. The outcome comes later through onPurchasesUpdated. Every result
     * goes through SetupCallback, which closes the client after delivering.
     */
    @Override
    public void payment(final Activity activity, final IAPRequest request, final PPCallback<Purchase> callback) {
        final SetupCallback<Purchase> callbackWrapper = new SetupCallback<>(callback);
        setupIap(activity, new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult result, List<com.android.billingclient.api.Purchase> purchases) {
                logger.i(String.format("onPurchasesUpdated-2, responseCode: %d, debugMsg: %s",
                        result.getResponseCode(), result.getDebugMessage()));
                // Updates that arrive after the callback has already completed (for example after
                // a launch failure) are ignored, so the caller is never notified twice.
                if (callbackWrapper.isCompleted()) {
                    return;
                }
                if (BillingClient.BillingResponseCode.OK == result.getResponseCode()) {
                    // An OK response without any purchase is treated as the item being
                    // unavailable.
                    if (purchases == null || purchases.isEmpty()) {
                        callbackWrapper.onFail(new PPPurchaseException(PPStore.GOOGLEPLAY, GoogleErrorCode.API_ERR_PAY_GOOGLE_ITEM_UNAVAILABLE.code,
                                request.getUseType(), request.getInappId(), result.getDebugMessage()));
                        return;
                    }

                    // Only the first purchase in the update is used.
                    final com.android.billingclient.api.Purchase purchase = purchases.get(0);

                    // pmp 통계 등록.
                    String jsonData = "{\"order_id\":\"" + purchase.getOrderId() + "\"}";
                    PPTracking.Factory.getInstance().logTrackingEvent(activity, "purchase_tracking", jsonData);

                    // The sku type comes from the request's use type: CONSUMABLE maps to INAPP and
                    // anything else to SUBS, the same rule as at the SKU lookup below.
                    String skuType = (request.getUseType() == ProductType.CONSUMABLE) ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS;
                    callbackWrapper.onSuccess(covertPurchase2(purchase, skuType));
                } else {
                    callbackWrapper.onFail(handleError(result, request.getUseType(),
                            request.getInappId()));
                }
            }
        }, new PPCallback<BillingClient>() {
            @Override
            public void onSuccess(final BillingClient billingClients) {
                // Passing the client to the wrapper lets it end this connection whatever the
                // outcome.
                callbackWrapper.setBillingClients(billingClients);
                final String skuType = (request.getUseType() == ProductType.CONSUMABLE) ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS;
                getSkuDetail(billingClients, skuType, request.getInappId(), new PPCallbackWrapped<Purchase, SkuDetails>(callbackWrapper) {
                    @Override
                    public void onSuccess(SkuDetails value) {
                        final BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(value)
                                .setObfuscatedAccountId(request.getPayload())
                                .build();
                        // launchBillingFlow returns only whether the flow started; the purchase
                        // result arrives through the listener above.
                        final BillingResult billingResult = billingClients.launchBillingFlow(activity, billingFlowParams);
                        logger.d(String.format("launchBillingFlow, responseCode: %d, debugMsg: %s",
                                billingResult.getResponseCode(), billingResult.getDebugMessage()));

                        // Fails here only if the flow did not start and no result has already been
                        // delivered. An OK launch waits for onPurchasesUpdated.
                        if (!mOriginal.isCompleted() && BillingClient.BillingResponseCode.OK != billingResult.getResponseCode()) {
                            super.onFail(handleError(billingResult, request.getUseType(),
                                    request.getInappId()));
                        }
                    }
                });
            }
        });
    }

    /**
     * Queries Play for the details of one SKU of the given type and hands the first match to the
     * callback. A non-OK response is mapped through handleError; an OK response with no details
     * becomes an item-unavailable error.
     */
    public void getSkuDetail(final BillingClient billingClients, final String skuType,
                             final String inAppId, final PPCallback<SkuDetails> callback) {
        List<String> skuList = new ArrayList<>();
        skuList.add(inAppId);
        SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
        skuDetailsParams.setSkusList(skuList).setType(skuType);

        billingClients.querySkuDetailsAsync(skuDetailsParams.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result,
                                             List<SkuDetails> skuDetailsList) {
                logger.d(String.format("onSkuDetailsResponse, responseCode: %d, debugMsg: %s, skuSize: %d",
                        result.getResponseCode(), result.getDebugMessage(), skuDetailsList.size()));
                // The ProductType used in errors follows the same INAPP to CONSUMABLE, otherwise
                // SUBSCRIPTION, rule.
                final ProductType type = BillingClient.SkuType.INAPP.equals(skuType) ? ProductType.CONSUMABLE : ProductType.SUBSCRIPTION;
                if (BillingClient.BillingResponseCode.OK != result.getResponseCode()) {
                    callback.onFail(handleError(result, type,
                            inAppId));
                } else if (skuDetailsList.isEmpty()) {
                    callback.onFail(new PPPurchaseException(PPStore.GOOGLEPLAY, GoogleErrorCode.API_ERR_PAY_GOOGLE_ITEM_UNAVAILABLE.code,
                            type, inAppId, result.getDebugMessage()));
                } else {
                    callback.onSuccess(skuDetailsList.get(0));
                }
            }
        });
    }

    /**
     * Completes a verified purchase on the device. The payId must have a token from an earlier
     * verification, or the call fails with an invalid pay id error. It then scans both inventory
     * types for a purchase with that token.
     */
    @Override
    public void finishPurchase(final Context context, final String payId, final PPCallback<Boolean> callback) {
        final String token = purchaseToken.get(payId);
        if (TextUtils.isEmpty(token)) {
            callback.onFail(new PPPurchaseException(PPStore.GOOGLEPLAY, PayErrorCode.API_ERR_PAY_INVALID_PAY_ID.code));
            return;
        }

        // Wraps the callback, so the billing connection opened below is ended once the finish
        // result is delivered.
        final SetupCallback<Boolean> callbackWrapper = new SetupCallback<>(callback);
        setupIap(context, null, new PPCallbackWrapped<Boolean, BillingClient>(callbackWrapper) {
            @Override
            public void onSuccess(BillingClient billingClient) {
                callbackWrapper.setBillingClients(billingClient);
                // On success the payId's token is removed from the shared map; on failure it
                // stays.
                final PPCallback<Boolean> wrappedCallback = new PPCallback<Boolean>(mOriginal) {
                    @Override
                    public void onSuccess(Boolean value) {
                        purchaseToken.remove(payId);
                        super.onSuccess(value);
                    }
                };
                // Matches by purchase token, not by SKU, so only the purchase verified for this
                // payId is finished.
                for (Purchase purchase : queryInventory(billingClient)) {
                    if (!token.equals(purchase.getPurchaseToken())) {
                        continue;
                    }
                    final ProductType type = BillingClient.SkuType.INAPP.equals(purchase.getSkuType()) ? ProductType.CONSUMABLE : ProductType.SUBSCRIPTION;
                    // A consumable is consumed, which lets it be bought again. A subscription is
                    // acknowledged only if Play does not already show it as acknowledged.
                    if (type == ProductType.CONSUMABLE) {
                        // The server finish request is sent next to the local step with an empty
                        // callback; its result is not waited on.
                        PPPurchaseGoogleApi.requestFinishV3(payId, new PPCallback<Boolean>() {
                        });
                        consume(billingClient, purchase.getPurchaseToken(), type, purchase.getSku(), wrappedCallback);
                    } else if (!purchase.isAcknowledged()) {
                        PPPurchaseGoogleApi.requestFinishV3(payId, new PPCallback<Boolean>() {
                        });
                        acknowledge(billingClient, purchase.getPurchaseToken(), type, purchase.getSku(), wrappedCallback);
                    }
                    // Stops after the first purchase whose token matches.
                    break;
                }
            }
        });
    }

    /**
     * Opens a client, reads the owned in-app and subscription purchases synchronously, and returns
     * them through the closing wrapper.
     */
    @Override
    public void queryInventory(Context context, PPCallback<List<Purchase>> callback) {
        logger.d("queryInventory");
        final SetupCallback<List<Purchase>> callbackWrapper = new SetupCallback<>(callback);
        setupIap(context, null, new PPCallbackWrapped<List<Purchase>, BillingClient>(callbackWrapper) {
            @Override
            public void onSuccess(BillingClient billingClient) {
                callbackWrapper.setBillingClients(billingClient);
                super.onOriginalSuccess(queryInventory(billingClient));
            }
        });
    }

    /**
     * Returns the first owned purchase whose SKU equals inAppId. If none match, it returns null as
     * a success, not as a failure.
     */
    @Override
    protected void queryInventory(Context context, final String inAppId, final PPCallback<Purchase> callback) {
        queryInventory(context, new PPCallbackWrapped<Purchase, List<Purchase>>(callback) {
            @Override
            public void onSuccess(List<Purchase> value) {
                for (Purchase purchase : value) {
                    if (inAppId.equals(purchase.getSku())) {
                        super.onOriginalSuccess(purchase);
                        return;
                    }
                }
                super.onOriginalSuccess(null);
            }
        });
    }

    // --------------------------------------------------------------- private

    private void acknowledge(final BillingClient billingClient, final String purchaseToken,
                             final ProductType productType, final String inAppId, final PPCallback<Boolean> callback) {
        billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build(),
                new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult result) {
                        logger.i(String.format("onAcknowledgePurchaseResponse, resCode: %d, debugMsg: %s",
                                result.getResponseCode(), result.getDebugMessage()));
                        if (BillingClient.BillingResponseCode.OK == result.getResponseCode()) {
                            callback.onSuccess(true);
                        } else {
                            callback.onFail(handleError(result, productType, inAppId));
                        }
                    }
                });
    }

    /**
     * Consumes a purchase token and reports true on an OK response; otherwise it reports the
     * mapped error for the given type and SKU.
     */
    private void consume(final BillingClient billingClient, final String purchaseToken,
                         final ProductType productType, final String inAppId, final PPCallback<Boolean> callback) {
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(),
                new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult result, String token) {
                        logger.i(String.format("onConsumeResponse, resCode: %d, debugMsg: %s, token: %s",
                                result.getResponseCode(), result.getDebugMessage(), token));
                        if (BillingClient.BillingResponseCode.OK == result.getResponseCode()) {
                            callback.onSuccess(true);
                        } else {
                            callback.onFail(handleError(result, productType, inAppId));
                        }
                    }
                });
    }

    /**
     * Lists in-app purchases first, then subscriptions; a failing query for one type simply adds
     * nothing.
     */
    private List<Purchase> queryInventory(final BillingClient billingClient) {
        final List<Purchase> purchaseList = new ArrayList<>();
        purchaseList.addAll(queryInventory(billingClient, BillingClient.SkuType.INAPP));
        purchaseList.addAll(queryInventory(billingClient, BillingClient.SkuType.SUBS));
        return purchaseList;
    }

    /**
     * Reads the cached purchases of one sku type. A non-OK response or an empty result gives an
     * empty list, not an error.
     */
    private List<Purchase> queryInventory(final BillingClient billingClient, String skuType) {
        final com.android.billingclient.api.Purchase.PurchasesResult result = billingClient.queryPurchases(skuType);
        final BillingResult billingResult = result.getBillingResult();
        logger.d(String.format("queryPurchases, resCode: %d, debugMsg: %s, purchaseList: %s",
                billingResult.getResponseCode(), billingResult.getDebugMessage(), result.getPurchasesList()));

        final List<Purchase> purchaseList = new ArrayList<>();
        if (BillingClient.BillingResponseCode.OK != billingResult.getResponseCode()) {
            return purchaseList;
        }
        if (result.getPurchasesList() == null || result.getPurchasesList().isEmpty()) {
            return purchaseList;
        }

        for (com.android.billingclient.api.Purchase p : result.getPurchasesList()) {
            logger.i(String.format("query inventory, skuType: %s, sku: %s, state: %d",
                    skuType, p.getSku(), p.getPurchaseState()));
            // Each purchase is tagged with the sku type it was queried under, which later decides
            // consume or acknowledge.
            final Purchase purchase = covertPurchase2(p, skuType);
            // A purchase whose JSON cannot be parsed is left out of the list.
            if (purchase == null) {
                continue;
            }
            purchaseList.add(purchase);
        }
        return purchaseList;
    }

    /**
     * Builds a new BillingClient on every call and delivers it once it is connected. The outer
     * listener logs each update and forwards it only when a listener was given. The finish and
     * inventory calls pass null because they never launch a flow.
     */
    private void setupIap(final Context context, final PurchasesUpdatedListener purchasesUpdatedListener, final PPCallback<BillingClient> callback) {
        final BillingClient billingClient = BillingClient.newBuilder(context)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult result, List<com.android.billingclient.api.Purchase> purchases) {
                        logger.d(String.format("onPurchasesUpdated-1, responseCode: %d, debugMsg: %s, purchaseListSize: %d",
                                result.getResponseCode(), result.getDebugMessage(), (purchases == null ? -1 : purchases.size())));
                        if (purchasesUpdatedListener != null) {
                            purchasesUpdatedListener.onPurchasesUpdated(result, purchases);
                        }
                    }
                })
                .enablePendingPurchases()
                .build();

        // A ready client skips startConnection and is handed over at once.
        if (billingClient.isReady()) {
            callback.onSuccess(billingClient);
            return;
        }

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                logger.d(String.format("onBillingSetupFinished, responseCode: %d, debugMsg: %s",
                        result.getResponseCode(), result.getDebugMessage())
                );
                // Setup results that arrive after the callback has already completed are ignored.
                if (callback.isCompleted()) {
                    return;
                }
                if (BillingClient.BillingResponseCode.OK == result.getResponseCode()) {
                    callback.onSuccess(billingClient);
                } else {
                    // No product is known at setup time, so the error carries a null type and SKU.
                    callback.onFail(handleError(result, null, null));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is only logged; pending callbacks are not failed here and no
                // reconnect is tried.
                logger.d("onBillingServiceDisconnected");
            }
        });
    }

    /**
     * Builds the server request body: an object whose orders array holds one entry per purchase,
     * with its signed JSON and signature. If JSON building fails, an empty string is returned
     * instead of throwing.
     */
    private String convertToGoogleOrder(final List<Purchase> purchaseList) {
        try {
            final JSONObject data = new JSONObject();
            JSONArray orders = new JSONArray();
            // Each local Purchase is read through the billing library's Purchase type, which
            // supplies the original JSON and signature.
            for (com.android.billingclient.api.Purchase purchase : purchaseList) {
                JSONObject order = new JSONObject();
                order.put("signedData", purchase.getOriginalJson());
                order.put("signature", purchase.getSignature());
                orders.put(order);
            }
            data.put("orders", orders);
            return data.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Rebuilds the local Purchase from the signed JSON, signature and sku type. On a parse error
     * it logs and returns null.
     */
    private Purchase covertPurchase2(final com.android.billingclient.api.Purchase purchase, final String skuType) {
        try {
            return new Purchase(purchase.getOriginalJson(), purchase.getSignature(), skuType);
        } catch (JSONException e) {
            logger.w("json parse error", e);
            return null;
        }
    }

    /**
     * Turns a Play BillingResult into the exception the caller receives. USER_CANCELED becomes
     * PPCancelException, and a null result becomes the unknown Google error.
     */
    private PPException handleError(final BillingResult result, final ProductType type, final String inAppId) {
        if (result == null) {
            return new PPPurchaseException(PPStore.GOOGLEPLAY, GoogleErrorCode.API_ERR_PAY_GOOGLE_UNKNOWN.code, type, inAppId, GoogleErrorCode.API_ERR_PAY_GOOGLE_UNKNOWN.name());
        }
        switch (result.getResponseCode()) {
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                return new PPPurchaseException(PPStore.GOOGLEPLAY, GoogleErrorCode.API_ERR_PAY_GOOGLE_NOT_SUPPORTED.code, type, inAppId, result.getDebugMessage());
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                // Service timeout, disconnect and unavailable responses give the unknown code
                // without product type, SKU or debug message.
                return new PPPurchaseException(PPStore.GOOGLEPLAY, GoogleErrorCode.API_ERR_PAY_GOOGLE_UNKNOWN.code);
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return new PPCancelException();
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return new PPPurchaseException(PPStore.GOOGLEPLAY, GoogleErrorCode.API_ERR_PAY_GOOGLE_ITEM_UNAVAILABLE.code, type, inAppId, result.getDebugMessage());
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                return new PPPurchaseException(PPStore.GOOGLEPLAY, GoogleErrorCode.API_ERR_PAY_GOOGLE_DEVELOPER.code, type, inAppId, result.getDebugMessage());
            case BillingClient.BillingResponseCode.ERROR:
                return new PPPurchaseException(PPStore.GOOGLEPLAY, GoogleErrorCode.API_ERR_PAY_GOOGLE_ERROR.code, type, inAppId, result.getDebugMessage());
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                // An already owned consumable means it was never consumed; for a subscription, or
                // when the type is null, the not-effect code is used.
                if (type == ProductType.CONSUMABLE) {
                    return new PPPurchaseException(PPStore.GOOGLEPLAY, PayErrorCode.API_ERR_PAY_ITEM_NOT_CONSUME.code, type, inAppId, result.getDebugMessage());
                } else {
                    return new PPPurchaseException(PPStore.GOOGLEPLAY, PayErrorCode.API_ERR_PAY_ITEM_NOT_EFFECT.code, type, inAppId, result.getDebugMessage());
                }
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                return new PPPurchaseException(PPStore.GOOGLEPLAY, GoogleErrorCode.API_ERR_PAY_GOOGLE_ITEM_NOT_OWNED.code, type, inAppId, result.getDebugMessage());
            // Any other code becomes the unknown Google error, with the debug message.
            default:
                return new PPPurchaseException(PPStore.GOOGLEPLAY, GoogleErrorCode.API_ERR_PAY_GOOGLE_UNKNOWN.code, type, inAppId, result.getDebugMessage());
        }
    }

    /**
     * Callback wrapper that ends its billing connection before passing on success or failure. The
     * client is set only after setup succeeds, so a setup failure has nothing to close.
     */
    private static class SetupCallback<T> extends PPCallback<T> {
        private BillingClient billingClients;

        public SetupCallback(PPCallback<T> callback) {
            super(callback);
        }

        public void setBillingClients(BillingClient billingClients) {
            this.billingClients = billingClients;
        }

        @Override
        public void onFail(PPException e) {
            close();
            super.onFail(e);
        }

        @Override
        public void onSuccess(T value) {
            close();
            super.onSuccess(value);
        }

        private void close() {
            // Ends the connection only when a client has been set and is still ready; otherwise
            // there is nothing to close.
            if (billingClients != null && billingClients.isReady()) {
                billingClients.endConnection();
            }
        }
    }
}
