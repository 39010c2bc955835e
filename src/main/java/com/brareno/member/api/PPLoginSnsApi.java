package com.brareno.member.api;

import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.brareno.auth.request.PPRequestAuth;
import com.brareno.base.callback.PPCallback;
import com.brareno.member.api.model.OAuthProviderResult;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequest;

/**
 * Endpoints about the SNS provider the member logged in with.
 */
public class PPLoginSnsApi {

    /**
     * The provider of the logged-in member and whether it is an SSO login (sso_yn).
     */
    public static AsyncTask<?, ?, ?> requestProviderBySSO(PPCallback<OAuthProviderResult> callback) {
        PPRequest request = new PPRequestAuth<JsonResult<OAuthProviderResult>>(HttpScheme.HTTPS, HttpMethod.GET,
                "/login/sns/provider", new TypeToken<JsonResult<OAuthProviderResult>>() {
                });
        return PPNetwork.requestCallback(request, callback);
    }
}
