package com.brareno.purchase.google.api;

import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.brareno.app.PPApp;
import com.brareno.auth.request.PPRequestAuth;
import com.brareno.base.callback.PPCallback;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Server endpoints for Google Play purchases. All of them need a logged-in member.
 */
public class PPPurchaseGoogleApi {

    /**
     * Sends the signed purchase data ({"orders":[{"signedData":…,"signature":…}]}) for server-side
     * signature and order verification. An empty answer, or one holding a null entry, is a
     * verification failure. The list handed on is a modifiable copy, since the store removes
     * entries from it while it works through them.
     */
    public static AsyncTask<?, ?, ?> requestVerifyV3(String ordersJson, PPCallback<List<IAPResult>> callback) {
        // PPRequestAuth is used because verification is tied to the logged-in member.
        PPRequest request = new PPRequestAuth<JsonResult<List<IAPResult>>>(HttpScheme.HTTPS, HttpMethod.POST,
                "/iap/google/v3/verify", new TypeToken<JsonResult<List<IAPResult>>>() {
                });
        request.addParam("app_id", PPApp.getAppId());
        // The orders are already a JSON string and are sent as one parameter, not as separate
        // fields.
        request.addParam("orders", ordersJson);
        return PPNetwork.requestCallback(request, new PPCallback<List<IAPResult>>(callback) {
            @Override
            public void onSuccess(List<IAPResult> value) {
                // A null entry would reach verify as a null result, and an empty list would give
                // the caller nothing to match. Both fail as a whole, with no partial delivery.
                if (value == null || value.isEmpty() || value.contains(null)) {
                    onFail(new PPPurchaseException(PPStore.GOOGLEPLAY, PayErrorCode.API_ERR_PAY_VERIFY.code));
                    return;
                }
                // The copy keeps the store's removals from touching the list the network layer
                // parsed.
                super.onSuccess(new ArrayList<>(value));
            }
        });
    }

    /**
     * Asks the server for a pay id and developer payload for the given product.
     */
    public static AsyncTask<?, ?, ?> requestIapPayloadV3(String inAppId, String userPayload, PPCallback<IAPRequest> callback) {
        PPRequest request = new PPRequestAuth<JsonResult<IAPRequest>>(HttpScheme.HTTPS, HttpMethod.POST,
                "/iap/google/v3/payload", new TypeToken<JsonResult<IAPRequest>>() {
                });
        request.addParam("app_id", PPApp.getAppId());
        request.addParam("inapp_id", inAppId);
        // The user payload is passed to the server unchanged; the server builds the developer
        // payload from it.
        request.addParam("user_payload", userPayload);
        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * Tells the server that the purchase with this pay id has been delivered and is being
     * consumed or acknowledged.
     */
    public static AsyncTask<?, ?, ?> requestFinishV3(String payId, PPCallback<Boolean> callback) {
        PPRequest request = new PPRequestAuth<JsonResult<Boolean>>(HttpScheme.HTTPS, HttpMethod.POST,
                "/iap/google/v3/finish", new TypeToken<JsonResult<Boolean>>() {
                });
        request.addParam("app_id", PPApp.getAppId());
        // The pay id comes from a verified IAPResult, which verify requires to be non-empty.
        request.addParam("pay_id", payId);
        return PPNetwork.requestCallback(request, callback);
    }
}
