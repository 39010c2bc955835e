/*
 * Turns an annotated interface into a dynamic proxy whose methods build HTTP requests instead of
 * sending them. Each proxy call checks the base URL and reads the method annotation for the HTTP
 * verb and path. It then folds every argument into the path, query string, headers or body,
 * according to the first annotation on its parameter. The result is a new Executor holding that
 * RequestInfo and this NRest. Settings such as the base URL, default headers, interceptor,
 * converter and debug logging are therefore read when the request is executed, not when the proxy
 * method is called.
 */
package com.fendabex.adiscope.util.nrest;

import android.text.TextUtils;

import com.fendabex.adiscope.core.annotation.MethodKey;
import com.fendabex.adiscope.core.annotation.MethodLabel;
import com.fendabex.adiscope.core.annotation.MethodTag;
import com.fendabex.adiscope.core.annotation.MethodValue;
import com.fendabex.adiscope.core.annotation.ParameterKey;
import com.fendabex.adiscope.core.annotation.ParameterLabel;
import com.fendabex.adiscope.core.annotation.ParameterMarker;
import com.fendabex.adiscope.core.annotation.ParameterTag;
import com.fendabex.adiscope.core.annotation.ParameterValue;
import com.fendabex.adiscope.core.device.AdiscopeLogger;
import com.fendabex.adiscope.util.Utils;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class NRest {
    private static String TAG = "AdiscopeSdk.NRest";

    private String baseUrl;
    public String getBaseUrl() { return this.baseUrl; }
    public void setBaseUrl(String baseUrl) { this.baseUrl = baseUrl; }

    private Map<String, String> defaultHeader = new HashMap<>();
    /**
     * Package-private; Executor applies these to every request before the per-request headers.
     */
    Map<String, String> getDefaultHeader() { return this.defaultHeader; }
    public void addDefaultHeader(String key, String value) {
        if (this.defaultHeader == null) {
            this.defaultHeader = new HashMap<>();
        }
        this.defaultHeader.put(key, value);
    }

    private ConnectionInterceptor connectionInterceptor = null;
    public void setConnectionInterceptor(ConnectionInterceptor connectionInterceptor) {
        this.connectionInterceptor = connectionInterceptor;
    }
    ConnectionInterceptor getConnectionInterceptor() {
        return this.connectionInterceptor;
    }

    /**
     * Used by Executor only for 2xx replies with a non-Void response type.
     */
    private ResponseBodyConverter BodyConverter = null;
    public void setBodyConverter(ResponseBodyConverter BodyConverter) {
        this.BodyConverter = BodyConverter;
    }

    ResponseBodyConverter getBodyConverter() {
        return this.BodyConverter;
    }

    private boolean showDebugLog = false;
    public void setShowDebugLog(boolean showDebugLog) { this.showDebugLog = showDebugLog; }
    boolean isShowDebugLog() { return this.showDebugLog; }

    @SuppressWarnings("unchecked")
    public <T> T create(final Class<T> service) {
        // Every call on the proxy, including toString or equals, goes through invokeMethod; a
        // method without a verb annotation throws IllegalStateException.
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] {service},
            new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    return invokeMethod(method, args);
                }
            });
    }

    private Object invokeMethod(Method method, Object[] args) {
        // The base URL is checked per call, so it can be set after create but must be set before
        // any proxy method runs.
        if (TextUtils.isEmpty(this.baseUrl)) {
            throw new IllegalStateException("BaseUrl is required.");
        }

        RequestInfo requestInfo = createRequestInfo(method, args);
        if (requestInfo == null) {
            throw new IllegalStateException("Invalid api specification.");
        }

        Type returnType = method.getGenericReturnType();
        // The return type must be generic, e.g. Executor<User>; its first type argument becomes
        // the response type, and Void means no conversion.
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalStateException("Invalid api specification.");
        }

        Type responseType = ((ParameterizedType) returnType).getActualTypeArguments()[0];
        requestInfo.setResponseType(responseType);

        // Nothing is sent yet; the caller calls execute or executeAsync on the returned executor.
        return new Executor(this, requestInfo);
    }

    private RequestInfo createRequestInfo(Method method, Object[] args) {
        RequestInfo requestInfo = new RequestInfo();

        String httpMethod = null;
        String path = null;

        // Verb annotations are checked in this order and the first present wins: MethodLabel GET,
        // MethodKey POST, MethodTag PUT, MethodValue DELETE.
        if (method.getAnnotation(MethodLabel.class) != null) {
            httpMethod = "GET";
            path = method.getAnnotation(MethodLabel.class).value();
        } else if (method.getAnnotation(MethodKey.class) != null) {
            httpMethod = "POST";
            path = method.getAnnotation(MethodKey.class).value();
        } else if (method.getAnnotation(MethodTag.class) != null) {
            httpMethod = "PUT";
            path = method.getAnnotation(MethodTag.class).value();
        } else if (method.getAnnotation(MethodValue.class) != null) {
            httpMethod = "DELETE";
            path = method.getAnnotation(MethodValue.class).value();
        } else {
            throw new IllegalStateException("Invalid api specification.");
        }

        requestInfo.setMethod(httpMethod);
        requestInfo.setPath(path);

        Annotation[][] annotations = method.getParameterAnnotations();

        // args is null for a method with no parameters. Otherwise parameter annotations line up
        // with args by index, so query and form fields are appended in declaration order.
        if (annotations != null && args != null) {
            for (int ii = 0; ii < args.length; ii++) {
                parseParam(requestInfo, annotations[ii], args[ii]);
            }
        }

        return requestInfo;
    }

    private void parseParam(RequestInfo info, Annotation[] annotations, Object param) {
        // Every parameter needs an annotation, and only its first one is used.
        if (annotations.length == 0) {
            throw new IllegalStateException("Invalid api specification.");
        }

		// A null argument becomes an empty string, except for a JSON body, where convertAndSetBody
		// handles null itself.
		String paramValue = (param == null) ? "" : param.toString();

        if (annotations[0] instanceof ParameterTag) {
            String paramKey = ((ParameterTag) annotations[0]).value();
            info.setPath(parsingAndSetPathParameter(info.getPath(), paramKey, paramValue));
        } else if (annotations[0] instanceof ParameterKey) {
            String paramKey = ((ParameterKey) annotations[0]).value();
            info.setPath(appendQueryParameter(info.getPath(), paramKey, paramValue));
        } else if (annotations[0] instanceof ParameterLabel) {
            String headerKey = ((ParameterLabel) annotations[0]).value();
            addHeaderParameter(info, headerKey, paramValue);
        } else if (annotations[0] instanceof ParameterValue) {
            String fieldKey = ((ParameterValue) annotations[0]).value();
            info.setBody(appendFieldParameter(info.getBody(), fieldKey, paramValue));
        } else if (annotations[0] instanceof ParameterMarker) {
            convertAndSetBody(info, param);
        } else {
            throw new IllegalStateException("Invalid api specification.");
        }
    }

    void logd(String message) {
        // Debug lines go out only when showDebugLog is on; loge below always logs.
        if (this.showDebugLog) {
            AdiscopeLogger.debugWithTag(TAG, message);
        }
    }

    void loge(String message) {
        AdiscopeLogger.errorWithTag(TAG, message);
    }

    private String parsingAndSetPathParameter(String path, String key, String value) {
        // Replaces every occurrence of {key} with the raw value, without URL encoding: /ads/{id}
        // with id 5 becomes /ads/5.
        return path.replace("{" + key + "}", value);
    }

    private String appendQueryParameter(String path, String key, String value) {
        final String queryParamIdentifiery = "?";

        // Adds ? before the first parameter and & before later ones: /ads plus id=5 gives
        // /ads?id=5, then n=2 gives /ads?id=5&n=2. Keys and values are not URL-encoded here.
        if (path.indexOf('?') == -1) {
            path += queryParamIdentifiery;
        }

        if (!path.endsWith(queryParamIdentifiery) && !path.endsWith("&")) {
            path += "&";
        }

        return path.concat(key).concat("=").concat(value);
    }

    private void addHeaderParameter(RequestInfo info, String key, String value) {
        info.getHeader().put(key, value);
    }

    private String appendFieldParameter(String body, String key, String value) {
        // Builds a form body: the first field starts from empty text and later ones are joined
        // with &, so a=1 then b=2 gives a=1&b=2.
        if (body == null) {
            body = "";
        } else if (!body.endsWith("&")) {
            body += "&";
        }

        String encodedKey = "";
        String encodedValue = "";
        try {
            // URLEncoder uses form encoding, so a space becomes + and & becomes %26; on failure
            // both parts stay empty and only = is appended.
            encodedKey = URLEncoder.encode(key, "UTF-8");
            encodedValue = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            loge(e.toString());
        }

        return body.concat(encodedKey).concat("=").concat(encodedValue);
    }

    private void convertAndSetBody(RequestInfo info, Object param) {
        // A null argument leaves an empty body, which Executor then does not send.
        if (param == null) {
            info.setBody("");
        } else {
            // Replaces any body built so far, such as earlier form fields.
            info.setBody(Utils.getNson().toJson(param));
        }

        // Set as a request header, so it overrides any Content-Type among the default headers.
        info.getHeader().put("Content-Type", "application/json; charset=UTF-8");
    }
}
