// Stand-in for the okhttp copy that the Mintegral SDK carries under its own package (not served under
// that name): delegates to okhttp3 from Maven Central.
package com.mintegral.msdk.thrid.okhttp;

public final class Response {
    private final okhttp3.Response real;

    Response(okhttp3.Response real) {
        this.real = real;
    }

    public int code() {
        return real.code();
    }

    public Headers headers() {
        return new Headers(real.headers());
    }

    public ResponseBody body() {
        return real.body() == null ? null : new ResponseBody(real.body());
    }
}
