// Stand-in for the okhttp copy that the Mintegral SDK carries under its own package (not served under
// that name): delegates to okhttp3 from Maven Central.
package com.mintegral.msdk.thrid.okhttp;

public final class Request {
    final okhttp3.Request real;

    private Request(okhttp3.Request real) {
        this.real = real;
    }

    public static class Builder {
        private final okhttp3.Request.Builder real = new okhttp3.Request.Builder();

        private static okhttp3.RequestBody body(RequestBody body) {
            return body == null ? null : body.real;
        }

        public Builder addHeader(String name, String value) {
            real.addHeader(name, value);
            return this;
        }

        public Builder get() {
            real.get();
            return this;
        }

        public Builder post(RequestBody body) {
            real.post(body(body));
            return this;
        }

        public Builder put(RequestBody body) {
            real.put(body(body));
            return this;
        }

        public Builder delete() {
            real.delete();
            return this;
        }

        public Builder head() {
            real.head();
            return this;
        }

        public Builder patch(RequestBody body) {
            real.patch(body(body));
            return this;
        }

        public Builder method(String method, RequestBody body) {
            real.method(method, body(body));
            return this;
        }

        public Builder url(String url) {
            real.url(url);
            return this;
        }

        public Request build() {
            return new Request(real.build());
        }
    }
}
