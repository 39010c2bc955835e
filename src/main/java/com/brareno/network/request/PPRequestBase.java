package com.brareno.network.request;

import com.google.gson.reflect.TypeToken;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;

/**
 * Typed request. R is what handleResponse returns, usually the JsonResult&lt;X&gt; the token
 * describes. Subclasses add headers or params and may react to API errors in
 * handleResponseError.
 */
public class PPRequestBase<R> extends PPRequest {

    public PPRequestBase(HttpScheme httpScheme, HttpMethod httpMethod, String url, TypeToken<?> typeToken) {
        // Always passes auth false; subclasses that need the token add it themselves, as
        // PPRequestAuth does.
        super(httpScheme, httpMethod, url, typeToken, false);
    }

    @SuppressWarnings("unchecked")
    @Override
    public R handleResponse(String response) throws Throwable {
        // Unchecked: if R does not match what the token yields, the ClassCastException appears
        // where the caller uses the result.
        return (R) super.handleResponse(response);
    }
}
