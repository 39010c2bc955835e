// Stand-in for the okhttp copy that the Mintegral SDK carries under its own package (not served under
// that name): delegates to okhttp3 from Maven Central.
package com.mintegral.msdk.thrid.okhttp;

public final class RequestBody {
    final okhttp3.RequestBody real;

    private RequestBody(okhttp3.RequestBody real) {
        this.real = real;
    }

    public static RequestBody create(MediaType contentType, byte[] content) {
        return new RequestBody(okhttp3.RequestBody.create(content, contentType == null ? null : contentType.real));
    }
}
