package com.brareno.network;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.base.exception.PPTimeoutException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.exception.PPApiException;
import com.brareno.network.exception.PPNetworkException;
import com.brareno.network.exception.model.ErrorCode;
import com.brareno.network.internal.PPHttpClient;
import com.brareno.network.model.PPApiServer;
import com.brareno.network.multipart.PPPart;
import com.brareno.network.multipart.PPStringPart;
import com.brareno.network.request.PPRequest;
import com.brareno.network.util.PPUriUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Runs API requests against the chosen API server, one AsyncTask each.
 */
public class PPNetwork {
    private static final PPLogger logger = PPLoggerFactory.getLogger(PPNetwork.class);

    /**
     * Volatile, so the request threads see a server chosen on another thread.
     */
    private static volatile PPApiServer apiServer = PPApiServer.REAL;
    private static volatile String apiServerUrl = PPApiServer.REAL.getBaseUrl();

    /**
     * Chooses the API server. baseUrl, e.g. "http://127.0.0.1:8080", replaces the server's own
     * base URL when it is not empty; a trailing slash is dropped. A null server means REAL.
     */
    public static synchronized void setApiServer(PPApiServer server, String baseUrl) {
        apiServer = server == null ? PPApiServer.REAL : server;
        String url = TextUtils.isEmpty(baseUrl) ? apiServer.getBaseUrl() : baseUrl.trim();
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        apiServerUrl = url;
        logger.d("api server %s : %s", apiServer, apiServerUrl);
    }

    public static PPApiServer getApiServer() {
        return apiServer;
    }

    /** The base URL of the chosen server, without a trailing slash. */
    public static String getApiServerUrl() {
        return apiServerUrl;
    }

    /**
     * Starts the request on the thread pool. The callback, if any, gets onPrepare, then onSuccess
     * or onFail on the main thread, then onComplete. A JsonResult is unwrapped to its value; any
     * other result (such as the composite request's map) is passed on as it is. Failures arrive
     * as PPApiException (the server's result code), PPNetworkException (HTTP status 400 or more,
     * or no connection), PPTimeoutException or PPCancelException (task cancelled).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static AsyncTask<?, ?, ?> requestCallback(final PPRequest request, final PPCallback callback) {
        AsyncTask<Void, Void, Object> task = new AsyncTask<Void, Void, Object>() {
            // The error is set in doInBackground and read in onPostExecute, which AsyncTask runs
            // after it.
            private PPException error;

            @Override
            protected void onPreExecute() {
                if (callback != null) {
                    callback.onPrepare();
                }
            }

            @Override
            protected Object doInBackground(Void... voids) {
                try {
                    Object result = request.handleResponse(send(request));
                    return result instanceof JsonResult ? ((JsonResult<?>) result).getValue() : result;
                } catch (Throwable t) {
                    error = toPPException(t);
                    logger.w("request failed: " + request.getUrl(), t);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (callback == null) {
                    return;
                }
                // The error is checked rather than the result, because null is also a valid
                // success value.
                if (error != null) {
                    callback.onFail(error);
                } else {
                    callback.onSuccess(result);
                }
                callback.onComplete();
            }

            @Override
            protected void onCancelled(Object result) {
                if (callback != null) {
                    callback.onFail(new PPCancelException());
                    callback.onComplete();
                }
            }
        };
        // The thread pool runs requests side by side; plain execute would queue them one after
        // another.
        return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends the request through PPHttpClient and returns the response text. GET and DELETE carry
     * the params in the query string; POST and PUT send them form-encoded, or as multipart
     * when the request has parts.
     */
    private static String send(PPRequest request) throws Throwable {
        Map<String, Object> params = request.getParamMap();
        boolean hasBody = request.getHttpMethod().hasBody();
        // Requests without a body put the params into the query string.
        String path = PPUriUtil.formatForPath(request.getUrl(), params, !hasBody);
        Uri uri = Uri.parse(buildBaseUrl(request) + (path.startsWith("/") ? "" : "/") + path);
        logger.d("request %s %s", request.getHttpMethod(), uri);

        PPHttpClient client = new PPHttpClient();
        try {
            client.create(uri);
            client.configure(request.getHttpMethod().name());
            client.setHeader(request.getHeaders());
            if (hasBody) {
                if (request.getParts().isEmpty()) {
                    client.setHeader(Collections.<String, Object>singletonMap("Content-Type",
                            "application/x-www-form-urlencoded; charset=UTF-8"));
                    client.writePostParam(params);
                } else {
                    Set<PPPart> parts = new LinkedHashSet<PPPart>();
                    for (Map.Entry<String, Object> param : params.entrySet()) {
                        // Null params are left out of the multipart body. String parts come before
                        // the request's own parts, in insertion order.
                        if (param.getValue() != null) {
                            parts.add(new PPStringPart(param.getKey(), param.getValue().toString()));
                        }
                    }
                    parts.addAll(request.getParts());
                    client.writeMultiPart(parts);
                }
            }
            client.connect();
            return client.readResponse();
        } catch (PPNetworkException e) {
            // The error body is read now, while the connection is still open.
            throw new PPNetworkException(e.getResponseCode(), readFully(e.getErrorStream()));
        } finally {
            client.disconnect();
        }
    }

    /**
     * The configured base URL; when it names no scheme, the request's scheme is put in front.
     */
    private static String buildBaseUrl(PPRequest request) {
        String base = apiServerUrl;
        if (!base.contains("://")) {
            base = request.getHttpScheme().getScheme() + "://" + base;
        }
        return base;
    }

    private static InputStream readFully(InputStream in) {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException ignore) {
        } finally {
            try {
                in.close();
            } catch (IOException ignore) {
            }
        }
        // The copy in memory stays readable after the connection is closed in send.
        return new ByteArrayInputStream(out.toByteArray());
    }

    private static PPException toPPException(Throwable t) {
        if (t instanceof PPException) {
            return (PPException) t;
        } else if (t instanceof SocketTimeoutException) {
            return new PPTimeoutException(t);
        } else if (t instanceof JsonParseException) {
            // A response that cannot be parsed counts as API_ERR_UNKNOWN, carrying the parser's
            // message.
            return new PPApiException(ErrorCode.API_ERR_UNKNOWN.code, t.getMessage());
        }
        // Everything else, I/O errors included, becomes a network failure.
        return new PPNetworkException(t);
    }
}
