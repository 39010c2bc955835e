// Stand-in for the okhttp copy that the Mintegral SDK carries under its own package (not served under
// that name): delegates to okhttp3 from Maven Central.
package com.mintegral.msdk.thrid.okhttp;

public final class Headers {
    private final okhttp3.Headers real;

    Headers(okhttp3.Headers real) {
        this.real = real;
    }

    public int size() {
        return real.size();
    }

    public String name(int index) {
        return real.name(index);
    }

    public String value(int index) {
        return real.value(index);
    }
}
