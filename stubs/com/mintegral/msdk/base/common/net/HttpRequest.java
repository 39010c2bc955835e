// Stand-in for the Mintegral SDK's HTTP request (not served by any registry): what its HTTP stacks send.
package com.mintegral.msdk.base.common.net;

import java.util.Map;

public class HttpRequest<T> {
    /** Method codes: 0 GET, 1 POST, 2 PUT, 3 DELETE, 4 HEAD, 5 OPTIONS, 6 TRACE, 7 PATCH. */
    private final int method;
    private final String url;
    private final Map<String, String> headers;
    private final byte[] body;
    private final int timeoutMs;

    public HttpRequest(int method, String url, Map<String, String> headers, byte[] body, int timeoutMs) {
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.body = body;
        this.timeoutMs = timeoutMs;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public byte[] getBody() {
        return body;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }
}
