package com.brareno.purchase.onestore.api;

import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.brareno.app.PPApp;
import com.brareno.auth.request.PPRequestAuth;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequest;
import com.brareno.purchase.api.model.IAPRequest;
import com.brareno.purchase.api.model.IAPResult;
import com.brareno.purchase.exception.PPPurchaseException;
import com.brareno.purchase.exception.model.PayErrorCode;
import com.brareno.purchase.model.PPStore;
import com.brareno.purchase.onestore.model.OnePurchaseVerify;

import java.util.ArrayList;
import java.util.List;

/**
 * Server endpoints for ONE store purchases. All of them need a logged-in member.
 */
public class PPPurchaseOnestoreApi {

    /**
     * Sends the cached purchases (pay id, product, txid and receipt) for server-side receipt
     * verification with ONE store. An empty answer, or one holding a null entry, is a
     * verification failure. The list handed on is a modifiable copy, since the store removes
     * entries from it while it works through them.
     */
    public static AsyncTask<?, ?, ?> requestVerify(String onestoreAppId, List<OnePurchaseVerify> purchaseList, PPCallback<List<IAPResult>> callback) {
        PPRequest request = new PPRequestAuth<JsonResult<List<IAPResult>>>(HttpScheme.HTTPS, HttpMethod.POST,
                "/iap/onestore/verify", new TypeToken<JsonResult<List<IAPResult>>>() {
                });
        request.addParam("app_id", PPApp.getAppId());
        request.addParam("onestore_app_id", onestoreAppId);
        // The list is serialized with Gson, so the field names of OnePurchaseVerify become the
        // JSON keys the server reads.
        request.addParam("purchases", PPGsonManager.getInstance().toJson(purchaseList));
        return PPNetwork.requestCallback(request, new PPCallback<List<IAPResult>>(callback) {
            @Override
            public void onSuccess(List<IAPResult> value) {
                // A null entry or an empty list fails the whole batch, so no purchase is delivered
                // unverified.
                if (value == null || value.isEmpty() || value.contains(null)) {
                    // ONE store purchases are reported under PPStore.TSTORE.
                    onFail(new PPPurchaseException(PPStore.TSTORE, PayErrorCode.API_ERR_PAY_VERIFY.code));
                    return;
                }
                // Modifiable copy, since the store removes entries while it works through them.
                super.onSuccess(new ArrayList<>(value));
            }
        });
    }

    /**
     * Asks the server for a pay id (sent to ONE store as tid) and developer payload (sent as
     * bpInfo) for the given product.
     */
    public static AsyncTask<?, ?, ?> requestIapPayload(String inAppId, String userPayload, PPCallback<IAPRequest> callback) {
        PPRequest request = new PPRequestAuth<JsonResult<IAPRequest>>(HttpScheme.HTTPS, HttpMethod.POST,
                "/iap/onestore/payload", new TypeToken<JsonResult<IAPRequest>>() {
                });
        // Same parameters as the Google payload request, on the ONE store path.
        request.addParam("app_id", PPApp.getAppId());
        request.addParam("inapp_id", inAppId);
        request.addParam("user_payload", userPayload);
        return PPNetwork.requestCallback(request, callback);
    }
}
