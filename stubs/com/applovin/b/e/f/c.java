// Stand-in for the AppLovin SDK's HTTP request description (obfuscated name; not served by any
// registry), made by its builder a_2.
package com.applovin.b.e.f;

import com.applovin.b.e.w;

import org.json.JSONObject;

import java.util.Map;

public class c {
    public final String url, backupUrl, method;
    public final Map<String, String> params;
    public final JSONObject body;
    /** What the reply is parsed into: a JSONObject, or else the text. */
    public final Object emptyResponse;
    public final int timeoutMs;

    private c(a_2 b) {
        url = b.url;
        backupUrl = b.backupUrl;
        method = b.method;
        params = b.params;
        body = b.body;
        emptyResponse = b.emptyResponse;
        timeoutMs = b.timeoutMs;
    }

    public static a_2 a(w sdk) {
        return new a_2();
    }

    public static class a_2 {
        String url, backupUrl, method = "GET";
        Map<String, String> params;
        JSONObject body;
        Object emptyResponse;
        int timeoutMs;

        public a_2 a(String url) {
            this.url = url;
            return this;
        }

        public a_2 c(String backupUrl) {
            this.backupUrl = backupUrl;
            return this;
        }

        public a_2 a(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public a_2 b(String method) {
            this.method = method;
            return this;
        }

        public a_2 a(JSONObject body) {
            this.body = body;
            return this;
        }

        public a_2 a(Object emptyResponse) {
            this.emptyResponse = emptyResponse;
            return this;
        }

        public a_2 a(int timeoutMs) {
            this.timeoutMs = timeoutMs;
            return this;
        }

        public c a() {
            return new c(this);
        }
    }
}
