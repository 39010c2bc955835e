// Stand-in for the okhttp copy that the Mintegral SDK carries under its own package (not served under
// that name): delegates to okhttp3 from Maven Central.
package com.mintegral.msdk.thrid.okhttp;

import java.io.IOException;

public final class Call {
    private final okhttp3.Call real;

    Call(okhttp3.Call real) {
        this.real = real;
    }

    public Response execute() throws IOException {
        return new Response(real.execute());
    }
}
