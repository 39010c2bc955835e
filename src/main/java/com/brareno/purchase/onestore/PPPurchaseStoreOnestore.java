/*
 * Runs in-app purchases through the store's IapPlugin: a developer payload is fetched from the
 * server, the payment is sent through the plugin, and receipts are verified with the server.
 * Unfinished purchases live in a TreeMap keyed by pay id, serialized as JSON in PPDataCacheManager
 * under KEY_ONESTORE_TRANSACTION. saveTransaction, removeTransaction, finishPurchase and both
 * queryInventory methods all read or rewrite that cached map. payment saves an entry before paying
 * and again once a receipt arrives. A user cancel, finishPurchase, or a verify error on a
 * non-error result removes the entry. Timeout or network failures in the payload and verify
 * requests show a retry dialog that reruns the same request.
 */
package com.brareno.purchase.onestore;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.brareno.R;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.base.exception.PPInitException;
import com.brareno.base.exception.PPTimeoutException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.network.PPNetwork;
import com.brareno.network.exception.PPNetworkException;
import com.brareno.network.model.PPApiServer;
import com.brareno.purchase.PPPurchaseConfig;
import com.brareno.purchase.api.model.IAPRequest;
import com.brareno.purchase.api.model.IAPResult;
import com.brareno.purchase.exception.PPPurchaseException;
import com.brareno.purchase.exception.model.PayErrorCode;
import com.brareno.purchase.internal.PPPurchaseStore;
import com.brareno.purchase.model.PPStore;
import com.brareno.purchase.onestore.api.PPPurchaseOnestoreApi;
import com.brareno.purchase.onestore.model.OnePurchaseVerify;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.skplanet.dodo.helper.ConverterFactory;
import com.skplanet.dodo.helper.PaymentParams;
import com.skplanet.dodo.pdu.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public class PPPurchaseStoreOnestore extends PPPurchaseStore<OnePurchaseVerify> {

    private static PPLogger logger = PPLoggerFactory.getLogger(PPPurchaseStoreOnestore.class);

    /**
     * Cache key under which the whole pay-id map of pending purchases is stored as one JSON
     * string.
     */
    public static final String KEY_ONESTORE_TRANSACTION = "onestore_transaction";

    /**
     * Tags this implementation with the TSTORE store for the base class.
     */
    public PPPurchaseStoreOnestore() {
        super(PPStore.TSTORE);
    }

    @Override
    protected void payment(final Activity activity, final IAPRequest iapRequest, final PPCallback<OnePurchaseVerify> callback) {

        // setupIap hands the plugin back synchronously, so everything below runs on the caller's
        // thread; failures go through the wrapped original callback.
        setupIap(activity, new PPCallbackWrapped<OnePurchaseVerify, IapPlugin>(callback) {

            @Override
            public void onSuccess(final IapPlugin iapPlugin) {

                super.onPrepare();

                // The purchase is persisted before the plugin is called, so an interrupted payment
                // still leaves an entry, without receipt, that queryInventory returns.
                final OnePurchaseVerify purchaseVerify = new OnePurchaseVerify(iapRequest);
                saveTransaction(purchaseVerify);

                // getApplicationId throws PPInitException when no app id is configured, before any
                // payment is sent; the pay id goes out as tid and the payload as bpInfo.
                final PaymentParams.Builder builder = new PaymentParams.Builder(getApplicationId(), iapRequest.getInappId());

                builder.addTid(iapRequest.getPayId());
                builder.addBpInfo(iapRequest.getPayload()).build();

                // An empty or null return from sendPaymentRequest means the request never went
                // out; that case is handled in the branch after the callback.
                if (TextUtils.isEmpty(iapPlugin.sendPaymentRequest(new IapPlugin.RequestCallback() {

                    @Override
                    public void onResponse(IapResponse response) {
                        // The plugin is exited and completion signalled before the body is
                        // examined, so each outcome below only has to report success or failure.
                        iapPlugin.exit();
                        onComplete();

                        // A missing response or zero content length fails with result code "-1".
                        if (response != null && response.getContentLength() > 0) {
                            // A body the converter cannot parse gives null and also fails with
                            // "-1".
                            Response paymentResponse = ConverterFactory.getConverter().fromJson(response.getContentToString());

                            if (paymentResponse == null) {
                                PPPurchaseException e = new PPPurchaseException(PPStore.TSTORE, "-1", iapRequest.getUseType(), iapRequest.getInappId(), "onResponse() invalid response data");
                                onFail(e);
                                logger.w("onResponse() invalid response data");
                            } else {
                                logger.d("onResponse()\nFrom: %s\nTo: %s", response.getContentToString(), paymentResponse.toString());

                                /*
                                 * Response Code가 9100 인 경우 사용자 취소 이므로 예외 처리
                                 */
                                if (paymentResponse.result.code.equals("9100")) {
                                    PPCancelException e = new PPCancelException();
                                    onFail(e);
                                    return;
                                }

                                // Any code other than the cancel code and "0000" becomes a
                                // PPPurchaseException carrying the store's own code and message.
                                if (!paymentResponse.result.code.equals("0000")) {
                                    PPPurchaseException e = new PPPurchaseException(PPStore.TSTORE, paymentResponse.result.code, iapRequest.getUseType(), iapRequest.getInappId(), paymentResponse.result.message);
                                    onFail(e);
                                } else {
                                    // On "0000" the txid and receipt are attached and the entry is
                                    // saved again under the same pay id, overwriting the
                                    // receipt-less copy before success is reported.
                                    purchaseVerify.setPurchaseReceipt(paymentResponse.result.txid, paymentResponse.result.receipt);
                                    saveTransaction(purchaseVerify);
                                    onOriginalSuccess(purchaseVerify);
                                }
                            }
                        } else {
                            PPPurchaseException e = new PPPurchaseException(PPStore.TSTORE, "-1", iapRequest.getUseType(), iapRequest.getInappId(), "onResponse() data is null");
                            onFail(e);
                            logger.w("onResponse() data is null");
                        }
                    }

                    @Override
                    public void onError(String errorTitle, String code, String errorMessage) {
                        // Plugin-level errors keep the plugin's code and message in the exception.
                        onComplete();
                        PPPurchaseException e = new PPPurchaseException(PPStore.TSTORE, code, iapRequest.getUseType(), iapRequest.getInappId(), errorMessage);
                        onFail(e);
                    }

                }, builder.build()))) {
                    // A failed send is completed and failed with code "-1", like the other local
                    // errors.
                    logger.w("sendPaymentRequest() request Fail");
                    this.onComplete();
                    onFail(new PPPurchaseException(PPStore.TSTORE, "-1", iapRequest.getUseType(), iapRequest.getInappId(), "sendPaymentRequest() request Fail"));
                }

            }

            @Override
            public void onFail(PPException e) {
                // Only a cancel drops the saved entry; other failures keep it so the purchase can
                // be found through inventory and verified later.
                if (e instanceof PPCancelException) {
                    removeTransaction(iapRequest.getPayId());
                }
                super.onFail(e);
            }

        });
    }

    @Override
    public void finishPurchase(Context context, String payId, PPCallback<Boolean> callback) {
        // As with Google: a pay id that no unfinished purchase here holds fails.
        if (!getTransactionListMap().containsKey(payId)) {
            callback.onFail(new PPPurchaseException(PPStore.TSTORE, PayErrorCode.API_ERR_PAY_INVALID_PAY_ID.code));
            return;
        }
        // After the entry is removed from the cache, success is reported as true.
        removeTransaction(payId);
        callback.onSuccess(true);
    }

    /**
     * Sends a one-element list to the server, then runs the base verify on the first result. The
     * original callback gets the result only if that local verify succeeds.
     */
    @Override
    protected void requestVerify(final Context context, final OnePurchaseVerify purchase, final PPCallback<IAPResult> callback) {

        PPPurchaseOnestoreApi.requestVerify(getApplicationId(), Collections.singletonList(purchase), new PPCallbackWrapped<IAPResult, List<IAPResult>>(callback) {

            @Override
            public void onSuccess(List<IAPResult> result) {
                // Expects the server to return at least one result for the one-element request.
                final IAPResult iapResult = result.get(0);

                verify(context, iapResult, new PPCallbackWrapped<IAPResult, Void>(this.mOriginal) {
                    @Override
                    public void onSuccess(Void none) {
                        super.onOriginalSuccess(iapResult);
                    }
                });

            }

            @Override
            public void onFail(PPException e) {

                // On timeout or network errors the user can retry, which reruns the whole request
                // with the same purchase and callback, as often as chosen. Any other button fails
                // with API_ERR_PAY_VERIFY_TIMEOUT. Other errors pass straight through.
                if (e instanceof PPTimeoutException || e instanceof PPNetworkException) {
                    PPDialogUtil.makeConfirmWithCancelDialog(context, context.getString(R.string.pp_pay_deliver_wait), R.string.pp_btn_retry, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                requestVerify(context, purchase, mOriginal);
                            } else {
                                mOriginal.onFail(new PPPurchaseException(PPStore.TSTORE, PayErrorCode.API_ERR_PAY_VERIFY_TIMEOUT.code, purchase.getUseType(), purchase.getInappId(), PayErrorCode.API_ERR_PAY_VERIFY_TIMEOUT.name()));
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
     * The server checks the whole list in one call. The results are then verified one at a time,
     * with this callback's onSuccess called again on the shrinking list until it is empty.
     */
    @Override
    protected void requestVerify(final Context context, List<OnePurchaseVerify> purchaseList, final PPCallback<List<IAPResult>> callback) {
        PPPurchaseOnestoreApi.requestVerify(getApplicationId(), purchaseList, new PPCallback<List<IAPResult>>(callback) {

            // Collects only the results that passed the local verify; it belongs to this one
            // request.
            private List<IAPResult> mVerifyList = new ArrayList<>();

            @Override
            public void onSuccess(final List<IAPResult> resultList) {

                // Ends the loop. An empty server reply also lands here and yields an empty list.
                if (resultList.isEmpty()) {
                    super.onSuccess(mVerifyList);
                    return;
                }

                // Takes the head of the server's list in place. For results [A, B, C] where B
                // fails local verify, the caller receives [A, C].
                final IAPResult iapResult = resultList.remove(0);

                final PPCallback<List<IAPResult>> verifyCallback = this;
                verify(context, iapResult, new PPCallback<Void>() {
                    @Override
                    public void onSuccess(Void none) {
                        mVerifyList.add(iapResult);
                        verifyCallback.onSuccess(resultList);
                    }

                    @Override
                    public void onFail(PPException e) {
                        // A failed item is skipped and the loop continues; its error is not passed
                        // to the caller.
                        verifyCallback.onSuccess(resultList);
                    }
                });

            }
        });
    }

    @Override
    protected final void verify(final Context context, final IAPResult iapResult, PPCallback<Void> callback) {
        // Wraps the base verify so that a verify failure can also clear the stored entry before
        // the failure is forwarded.
        super.verify(context, iapResult, new PPCallback<Void>(callback) {
            @Override
            public void onFail(PPException e) {
                if (e instanceof PPPurchaseException) {
                    final PPPurchaseException epp = (PPPurchaseException) e;

                    // 검증 오류이면서 결과 자체는 오류가 아닌 경우 저장된 거래를 제거한다.
                    if (PayErrorCode.API_ERR_PAY_VERIFY.code.equals(epp.getResultCode()) && !iapResult.isError()) {
                        removeTransaction(iapResult.getPayId());
                    }
                }
                // The failure is always forwarded, whether or not the entry was removed.
                super.onFail(e);
            }
        });
    }

    /**
     * Asks the server to build the IAPRequest for this item and user payload. The same retry
     * dialog as in verify is used, with mCallback kept across retries.
     */
    @Override
    protected void requestDeveloperPayload(final Activity activity, final String inAppId, final String userPayload, final PPCallback<IAPRequest> callback) {

        logger.d("Generate Developer Payload");

        PPPurchaseOnestoreApi.requestIapPayload(inAppId, userPayload, new PPCallback<IAPRequest>(callback) {

            @Override
            public void onFail(PPException e) {

                if (e instanceof PPTimeoutException || e instanceof PPNetworkException) {
                    PPDialogUtil.makeConfirmWithCancelDialog(activity, activity.getString(R.string.pp_network_error), R.string.pp_btn_retry, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                requestDeveloperPayload(activity, inAppId, userPayload, mCallback);
                            } else {
                                // 재시도하지 않으면 취소로 처리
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

    @Override
    protected void queryInventory(final Context context, final PPCallback<List<OnePurchaseVerify>> callback) {

        logger.d("Query Inventory");

        // Inventory is read only from the local cache: a copy of every saved entry in pay-id
        // order, including ones without receipt.
        callback.onSuccess(new ArrayList<>(getTransactionListMap().values()));
    }

    @Override
    protected void queryInventory(final Context context, final String inAppId, PPCallback<OnePurchaseVerify> callback) {
        // Returns the first saved entry, in pay-id order, whose in-app id matches, or null when
        // none does.
        queryInventory(context, new PPCallbackWrapped<OnePurchaseVerify, List<OnePurchaseVerify>>(callback) {

            @Override
            public void onSuccess(List<OnePurchaseVerify> transactionList) {
                for (OnePurchaseVerify p : transactionList) {
                    if (inAppId.equals(p.getInappId())) {
                        super.onOriginalSuccess(p);
                        return;
                    }
                }
                super.onOriginalSuccess(null);
            }
        });
    }

    private void setupIap(final Context context, final PPCallback<IapPlugin> callback) {
        // Picks the "release" plugin mode only for the REAL API server and "development"
        // otherwise; there is no failure path.
        callback.onSuccess(IapPlugin.getPlugin(context, PPNetwork.getApiServer() == PPApiServer.REAL ? "release" : "development"));
    }

    private String getApplicationId() {
        // Read on every call, so a config change takes effect on the next payment or verify.
        String appId = PPPurchaseConfig.getOnestoreAppId();
        if (TextUtils.isEmpty(appId)) {
            throw new PPInitException(String.format("if you want use Onestore, set %s in the PPConfig", "android_tstore_application_id"));
        }
        return appId;
    }

    /**
     * Loads the full map, puts the entry by pay id (replacing any with the same id) and writes the
     * entire map back as JSON.
     */
    private void saveTransaction(OnePurchaseVerify purchaseVerify) {
        TreeMap<String, OnePurchaseVerify> transactionListMap = getTransactionListMap();
        transactionListMap.put(purchaseVerify.getPayId(), purchaseVerify);

        PPDataCacheManager.putString(KEY_ONESTORE_TRANSACTION, PPGsonManager.getInstance().toJson(transactionListMap));
    }

    /**
     * Removing an unknown pay id leaves the map unchanged but still rewrites the cache.
     */
    private void removeTransaction(String payId) {
        TreeMap<String, OnePurchaseVerify> transactionListMap = getTransactionListMap();
        transactionListMap.remove(payId);

        PPDataCacheManager.putString(KEY_ONESTORE_TRANSACTION, PPGsonManager.getInstance().toJson(transactionListMap));
    }

    private TreeMap<String, OnePurchaseVerify> getTransactionListMap() {

        // A missing or empty cached string gives a new empty map. Otherwise Gson rebuilds the map,
        // using the TypeToken to keep the generic types; each call yields a fresh map, so edits
        // persist only through saveTransaction or removeTransaction.
        final String json = PPDataCacheManager.getString(KEY_ONESTORE_TRANSACTION, null);
        if (TextUtils.isEmpty(json)) {
            return new TreeMap<String, OnePurchaseVerify>();
        }
        return PPGsonManager.getInstance().fromJson(json, new TypeToken<TreeMap<String, OnePurchaseVerify>>() {
        }.getType());

    }

}
