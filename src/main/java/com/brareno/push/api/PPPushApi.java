package com.brareno.push.api;

import android.os.AsyncTask;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.brareno.app.PPApp;
import com.brareno.auth.request.PPRequestAuth;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.device.PPDevice;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequest;
import com.brareno.push.api.model.PushTopic;
import com.brareno.push.api.model.RegisterTokenResult;

import java.util.List;

/**
 * Static wrappers around the member push endpoints; each builds one authenticated request and
 * hands it to PPNetwork, returning the task so callers can cancel it.
 */
public class PPPushApi {

    /**
     * Saves the member's push-allow setting; the callback gets the value the server stored.
     */
    public static AsyncTask<?, ?, ?> updatePushAllow(boolean allow, PPCallback<Boolean> callback) {
        // The server's answer, not the value sent, is what the callback receives.
        PPRequest request = new PPRequestAuth<JsonResult<Boolean>>(HttpScheme.HTTPS, HttpMethod.POST,
                "/push/allow/update", new TypeToken<JsonResult<Boolean>>() {
                });
        request.addParam("app_id", PPApp.getAppId());
        // The server takes the setting as "Y" or "N".
        request.addParam("c2dm_notification_yn", allow ? "Y" : "N");
        return PPNetwork.requestCallback(request, callback);
    }

    public static AsyncTask<?, ?, ?> requestSubscribedToTopic(PPCallback<List<PushTopic>> callback) {
        // GET request; only the app id is sent, and the member comes from the authentication.
        PPRequest request = new PPRequestAuth<JsonResult<List<PushTopic>>>(HttpScheme.HTTPS, HttpMethod.GET,
                "/push/topics", new TypeToken<JsonResult<List<PushTopic>>>() {
                });
        request.addParam("app_id", PPApp.getAppId());
        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * Registers the device's FCM token for the logged-in member.
     */
    public static AsyncTask<?, ?, ?> registerPushToken(String token, PPCallback<RegisterTokenResult> callback) {
        PPRequest request = new PPRequestAuth<JsonResult<RegisterTokenResult>>(HttpScheme.HTTPS, HttpMethod.POST,
                "/push/token/register", new TypeToken<JsonResult<RegisterTokenResult>>() {
                });
        request.addParam("app_id", PPApp.getAppId());
        // The udid lets the server keep one token per device for the member.
        request.addParam("udid", PPDevice.Factory.getInstance().getUdid());
        request.addParam("push_token", token);
        // Fixed platform value; this SDK only registers Android tokens.
        request.addParam("os_type", "android");
        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * Reports the reward of a clicked reward push. The reward JSON is passed through unchanged;
     * the callback gets the server's value as a JSON string.
     */
    public static AsyncTask<?, ?, ?> requestPushReward(String pushId, String rewardJson, PPCallback<String> callback) {
        PPRequest request = new PPRequestAuth<JsonResult<JsonElement>>(HttpScheme.HTTPS, HttpMethod.POST,
                "/push/reward", new TypeToken<JsonResult<JsonElement>>() {
                });
        request.addParam("app_id", PPApp.getAppId());
        request.addParam("push_id", pushId);
        // Passed through as a string, so the caller's JSON reaches the server unchanged.
        request.addParam("reward", rewardJson);
        return PPNetwork.requestCallback(request, new PPCallbackWrapped<String, JsonElement>(callback) {
            @Override
            public void onSuccess(JsonElement value) {
                // Any JSON value, object, array or primitive, becomes its JSON text; a missing
                // value gives null rather than "null".
                onOriginalSuccess(value == null ? null : value.toString());
            }
        });
    }
}
