/*
 * Runs one HttpRequest synchronously through OkHttp and converts the result into the SDK's
 * HttpResponse. performRequest derives a client for this request from the shared one and copies
 * the request headers. It then maps the numeric method code to an HTTP verb, taking any byte body
 * from buildRequestBody, and blocks on the call. Finally it copies the response headers into
 * HttpHeader objects and returns them with the status code and the unread body stream.
 */
package com.mintegral.msdk.base.common.net.stack;

import com.mintegral.msdk.base.common.net.HttpRequest;
import com.mintegral.msdk.base.common.net.header.HttpHeader;
import com.mintegral.msdk.base.common.net.response.HttpResponse;
import com.mintegral.msdk.thrid.okhttp.Headers;
import com.mintegral.msdk.thrid.okhttp.OkHttpClient;
import com.mintegral.msdk.thrid.okhttp.Protocol;
import com.mintegral.msdk.thrid.okhttp.Request;
import com.mintegral.msdk.thrid.okhttp.RequestBody;
import com.mintegral.msdk.thrid.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class OkHttpStack implements HttpStack {
    /**
     * Shared base client; each request builds its own copy from it, so per-request timeouts never
     * change this instance.
     */
    private final OkHttpClient client = ClientProvider.Holder.INSTANCE.getClient();

    @Override
    public final HttpResponse performRequest(HttpRequest<?> volleyRequest) throws IOException {

        final int timeoutMs = volleyRequest.getTimeoutMs();

        /* 支持http2.0*/
        List<Protocol> protocolList = new ArrayList<Protocol>();
        // OkHttp requires HTTP/1.1 in the protocol list; listing HTTP/2 as well lets TLS
        // connections negotiate it.
        protocolList.add(Protocol.HTTP_1_1);
        protocolList.add(Protocol.HTTP_2);
        // newBuilder keeps the base client's connection pool and dispatcher while overriding
        // settings; the one timeoutMs applies separately to connect, read and write, e.g. 5000
        // gives each phase up to 5 seconds.
        OkHttpClient client = this.client.newBuilder().protocols(protocolList).readTimeout(timeoutMs, TimeUnit.MILLISECONDS).connectTimeout(timeoutMs, TimeUnit.MILLISECONDS).writeTimeout(timeoutMs, TimeUnit.MILLISECONDS).build();

        final Request.Builder requestBuilder = new Request.Builder();
        final Map<String, String> headers = volleyRequest.getHeaders();
        for (final String name : headers.keySet()) {
            requestBuilder.addHeader(name, headers.get(name));
        }
        // Method codes: 0 GET, 1 POST, 2 PUT, 3 DELETE, 4 HEAD, 5 OPTIONS, 6 TRACE, 7 PATCH; any
        // other code throws before a network call is made.
        switch (volleyRequest.getMethod()) {
            case 0:
                requestBuilder.get();
                break;
            case 1:
                requestBuilder.post(buildRequestBody(volleyRequest));
                break;
            case 2:
                requestBuilder.put(buildRequestBody(volleyRequest));
                break;
            case 3:
                requestBuilder.delete();
                break;
            case 4:
                requestBuilder.head();
                break;
            case 5:
                requestBuilder.method("OPTIONS", null);
                break;
            case 6:
                requestBuilder.method("TRACE", null);
                break;
            case 7:
                requestBuilder.patch(buildRequestBody(volleyRequest));
                break;
            default:
                throw new IllegalStateException("Unknown method type.");
        }

        // execute() blocks the calling thread until the response headers arrive; connection and
        // timeout failures surface as IOException, while error status codes come back as a normal
        // response.
        final Response response = client.newCall(requestBuilder.url(volleyRequest.getUrl()).build()).execute();
        final Headers responseHeaders = response.headers();
        final List<HttpHeader> httpHeaderList = new ArrayList<HttpHeader>();
        // Headers are copied by index, so repeated names stay separate entries in their original
        // order.
        for (int i = 0, size = responseHeaders.size(); i < size; i++) {
            final String name = responseHeaders.name(i), value = responseHeaders.value(i);
            if (name != null) {
                httpHeaderList.add(new com.mintegral.msdk.base.common.net.header.HttpHeader(name, value));
            }
        }

        // The body is handed over as an unread stream, so the caller gets the status and headers
        // before any body bytes are consumed.
        return new com.mintegral.msdk.base.common.net.response.HttpResponse(response.code(), httpHeaderList, response.body().byteStream());
    }

    /**
     * Returns null when the request has no body; otherwise wraps the bytes with no media type, so
     * any content type has to come from the request's header map.
     */
    private static RequestBody buildRequestBody(HttpRequest<?> volleyRequest) {
        byte[] postBody = volleyRequest.getBody();
        if (postBody == null) {
            return null;
        }
        return RequestBody.create(null, postBody);
    }

}
