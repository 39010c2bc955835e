package com.brareno.network.request;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.brareno.auth.PPAuth;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.exception.PPApiException;
import com.brareno.network.exception.model.ErrorCode;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.multipart.PPPart;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * One API call: method, path relative to the API server, params, headers and optional multipart
 * parts. The response is read with the type token; PPNetwork hands a JsonResult's value to the
 * callback, and any other result as it is.
 */
public class PPRequest {
    private static final String HEADER_NAME_ACCESS_TOKEN = "access_token";

    private final HttpScheme httpScheme;
    private final HttpMethod httpMethod;
    private final String url;
    private final TypeToken<?> typeToken;
    /**
     * When true, the logged-in member's access token is sent as a header. PPRequestAuth does the
     * same on its own, so its requests pass false here.
     */
    private final boolean auth;

    /**
     * Insertion-ordered, so params, headers and parts go out in the order they were added.
     */
    private final Map<String, Object> params = new LinkedHashMap<String, Object>();
    private final Map<String, Object> headers = new LinkedHashMap<String, Object>();
    private final Set<PPPart> parts = new LinkedHashSet<PPPart>();

    /**
     * typeToken must not be null; handleResponse reads it unconditionally.
     */
    public PPRequest(HttpScheme httpScheme, HttpMethod httpMethod, String url, TypeToken<?> typeToken, boolean auth) {
        this.httpScheme = httpScheme;
        this.httpMethod = httpMethod;
        this.url = url;
        this.typeToken = typeToken;
        this.auth = auth;
    }

    public HttpScheme getHttpScheme() {
        return httpScheme;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    /**
     * The path as given, placeholders such as {app_id} not yet filled.
     */
    public String getUrl() {
        return url;
    }

    public TypeToken<?> getTypeToken() {
        return typeToken;
    }

    public void addParam(String key, Object value) {
        params.put(key, value);
    }

    public Map<String, Object> getParamMap() {
        return params;
    }

    public void addHeader(String key, Object value) {
        headers.put(key, value);
    }

    public Map<String, Object> getHeaders() {
        if (auth) {
            // The token is read on every call, so a request built before login still gets the
            // current one. An empty token adds nothing, and a header put by an earlier call stays.
            String accessToken = PPAuth.Factory.getInstance().getAccessToken();
            if (!TextUtils.isEmpty(accessToken)) {
                headers.put(HEADER_NAME_ACCESS_TOKEN, accessToken);
            }
        }
        return headers;
    }

    public void addPart(PPPart part) {
        parts.add(part);
    }

    public Set<PPPart> getParts() {
        return parts;
    }

    /**
     * Parses the response with the type token. A JsonResult whose code is not "000" becomes a
     * PPApiException (a missing code too); an empty response becomes one with code 999.
     */
    public Object handleResponse(String response) throws Throwable {
        // Gson yields null for an empty body.
        Object result = PPGsonManager.getInstance().fromJson(response, typeToken.getType());
        if (result == null) {
            // The cast picks the JsonResult overload of the constructor.
            throw new PPApiException((JsonResult<?>) null);
        }
        if (result instanceof JsonResult) {
            JsonResult<?> jsonResult = (JsonResult<?>) result;
            // Set before the code checks, so both exceptions below see the raw body.
            jsonResult.setRespBody(response);
            if (jsonResult.getResultCode() == null) {
                throw new PPApiException(jsonResult);
            }
            if (!ErrorCode.API_OK.code.equals(jsonResult.getResultCode())) {
                throw handleResponseError(jsonResult);
            }
        }
        // Results that are not a JsonResult are returned without any code check.
        return result;
    }

    /**
     * Called for a result whose code is set but is not "000"; returns the exception to throw.
     * Subclasses may react first, e.g. log out on an access-token error.
     */
    protected Throwable handleResponseError(JsonResult<?> jsonResult) {
        // Returned rather than thrown, so an override can supply a more specific exception.
        return new PPApiException(jsonResult);
    }
}
