// Stand-in for the okhttp copy that the Mintegral SDK carries under its own package (not served under
// that name): delegates to okhttp3 from Maven Central.
package com.mintegral.msdk.thrid.okhttp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class OkHttpClient {
    private final okhttp3.OkHttpClient real;

    public OkHttpClient() {
        this(new okhttp3.OkHttpClient());
    }

    private OkHttpClient(okhttp3.OkHttpClient real) {
        this.real = real;
    }

    public Builder newBuilder() {
        return new Builder(real.newBuilder());
    }

    public Call newCall(Request request) {
        return new Call(real.newCall(request.real));
    }

    public static final class Builder {
        private final okhttp3.OkHttpClient.Builder real;

        private Builder(okhttp3.OkHttpClient.Builder real) {
            this.real = real;
        }

        public Builder protocols(List<Protocol> protocols) {
            List<okhttp3.Protocol> list = new ArrayList<>();
            for (Protocol p : protocols) list.add(okhttp3.Protocol.valueOf(p.name()));
            real.protocols(list);
            return this;
        }

        public Builder readTimeout(long timeout, TimeUnit unit) {
            real.readTimeout(timeout, unit);
            return this;
        }

        public Builder connectTimeout(long timeout, TimeUnit unit) {
            real.connectTimeout(timeout, unit);
            return this;
        }

        public Builder writeTimeout(long timeout, TimeUnit unit) {
            real.writeTimeout(timeout, unit);
            return this;
        }

        public OkHttpClient build() {
            return new OkHttpClient(real.build());
        }
    }
}
