package com.brareno.member.api;

import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.brareno.auth.request.PPRequestAuth;
import com.brareno.auth.request.PPRequestLogin;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequest;

/**
 * Static wrappers around the login and account endpoints and the phone auth code; each builds
 * one request and hands it to PPNetwork, returning the task so callers can cancel it.
 */
public class PPAuthApi {
    private static final String HEADER_NAME_ACCESS_TOKEN = "access_token";

    /**
     * Logs in by device (app key, udid and the other PPRequestLogin params). The server answers
     * with the member bound to this device, and registers a new anonymous member (newbie) for a
     * device it does not know.
     */
    public static AsyncTask<?, ?, ?> requestLogin(PPCallback<LoginResult> callback) {
        PPRequest request = new PPRequestLogin<JsonResult<LoginResult>>(HttpScheme.HTTPS, HttpMethod.POST,
                "/auth/login", new TypeToken<JsonResult<LoginResult>>() {
                });
        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * Logs in again with the access token of an earlier login; an expired token fails with the
     * access-token error code rather than making a new member.
     */
    public static AsyncTask<?, ?, ?> requestAutoLogin(String accessToken, PPCallback<LoginResult> callback) {
        PPRequest request = new PPRequestLogin<JsonResult<LoginResult>>(HttpScheme.HTTPS, HttpMethod.POST,
                "/auth/login/token", new TypeToken<JsonResult<LoginResult>>() {
                });
        request.addHeader(HEADER_NAME_ACCESS_TOKEN, accessToken);
        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * Moves the anonymous member of accessToken into the account of email/password; the answer is
     * the login of that account.
     */
    public static AsyncTask<?, ?, ?> requestMerge(String accessToken, String email, String password,
                                                  PPCallback<LoginResult> callback) {
        PPRequest request = new PPRequestLogin<JsonResult<LoginResult>>(HttpScheme.HTTPS, HttpMethod.POST,
                "/auth/merge", new TypeToken<JsonResult<LoginResult>>() {
                });
        request.addHeader(HEADER_NAME_ACCESS_TOKEN, accessToken);
        request.addParam("email", email);
        request.addParam("password", password);
        return PPNetwork.requestCallback(request, callback);
    }

    public static AsyncTask<?, ?, ?> requestLogout(PPCallback<Boolean> callback) {
        PPRequest request = new PPRequestAuth<JsonResult<Boolean>>(HttpScheme.HTTPS, HttpMethod.POST,
                "/auth/logout", new TypeToken<JsonResult<Boolean>>() {
                });
        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * Deletes the logged-in anonymous member; the server refuses it for other members.
     */
    public static AsyncTask<?, ?, ?> requestUnregisterAnonymous(PPCallback<Boolean> callback) {
        PPRequest request = new PPRequestAuth<JsonResult<Boolean>>(HttpScheme.HTTPS, HttpMethod.POST,
                "/members/anonymous/unregister", new TypeToken<JsonResult<Boolean>>() {
                });
        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * Whether the logged-in account is certified for the event; false means a person
     * certification is still needed.
     */
    public static AsyncTask<?, ?, ?> requestCertifyValidAccount(String eventCode, PPCallback<Boolean> callback) {
        PPRequest request = new PPRequestAuth<JsonResult<Boolean>>(HttpScheme.HTTPS, HttpMethod.GET,
                "/members/certify/valid", new TypeToken<JsonResult<Boolean>>() {
                });
        request.addParam("event_code", eventCode);
        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * Sends an auth code by SMS to the new phone number.
     */
    public static AsyncTask<?, ?, ?> requestPhoneAuthCode(String phoneNumber, PPCallback<Boolean> callback) {
        PPRequest request = new PPRequestAuth<JsonResult<Boolean>>(HttpScheme.HTTPS, HttpMethod.POST,
                "/contact/phone/auth", new TypeToken<JsonResult<Boolean>>() {
                });
        request.addParam("phone_number", phoneNumber);
        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * Checks the code sent by requestPhoneAuthCode; 1 means it matched and the number is changed.
     */
    public static AsyncTask<?, ?, ?> requestPhoneAuthCodeConfirm(String authCode, PPCallback<Integer> callback) {
        PPRequest request = new PPRequestAuth<JsonResult<Integer>>(HttpScheme.HTTPS, HttpMethod.POST,
                "/contact/phone/auth/confirm", new TypeToken<JsonResult<Integer>>() {
                });
        request.addParam("auth_code", authCode);
        return PPNetwork.requestCallback(request, callback);
    }
}
