// Stand-in for the Mintegral SDK's HTTP response (not served by any registry): status, headers and the
// body stream, which its reader closes.
package com.mintegral.msdk.base.common.net.response;

import com.mintegral.msdk.base.common.net.header.HttpHeader;

import java.io.InputStream;
import java.util.List;

public final class HttpResponse {
    private final int statusCode;
    private final List<HttpHeader> headers;
    private final InputStream content;

    public HttpResponse(int statusCode, List<HttpHeader> headers, InputStream content) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.content = content;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public List<HttpHeader> getHeaders() {
        return headers;
    }

    public InputStream getContent() {
        return content;
    }
}
