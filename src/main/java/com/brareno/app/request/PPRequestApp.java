package com.brareno.app.request;

import com.google.gson.reflect.TypeToken;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequestBase;

/**
 * Request made on behalf of the app rather than a logged-in member: no access token is sent.
 * Subclasses add the app's identity to the params (see PPRequestLogin).
 */
public class PPRequestApp<Result> extends PPRequestBase<Result> {

    public PPRequestApp(HttpScheme httpScheme, HttpMethod method, String apiUri, TypeToken<?> typeTokenResult) {
        // Adds nothing to the base; choosing this class over PPRequestAuth is what leaves the
        // token out.
        super(httpScheme, method, apiUri, typeTokenResult);
    }
}
