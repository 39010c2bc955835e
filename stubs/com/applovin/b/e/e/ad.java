// Stand-in for the AppLovin SDK's request task (obfuscated name; not served by any registry): sends the
// request over HTTP and hands the parsed reply, or the error code, to its own callback methods.
package com.applovin.b.e.e;

import com.applovin.b.e.w;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public abstract class ad<T> extends a_2 implements com.applovin.b.e.f.b.c<T> {
    private final com.applovin.b.e.f.c request;
    private int retries;
    private boolean backupOnRetry;

    public ad(com.applovin.b.e.f.c request, w sdk) {
        super("TaskRepeatRequest", sdk);
        this.request = request;
    }

    /** The setting that holds how many times a failed request is retried. */
    public void a(com.applovin.b.e.c.b<?> key) {
        retries = ((Number) b_3.a(key)).intValue();
    }

    /** The setting that tells whether a retry goes to the backup URL. */
    public void b(com.applovin.b.e.c.b<?> key) {
        backupOnRetry = (Boolean) b_3.a(key);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        int code = -1;
        for (int attempt = 0; attempt <= retries; attempt++) {
            String url = attempt > 0 && backupOnRetry && request.backupUrl != null ? request.backupUrl : request.url;
            try {
                StringBuilder query = new StringBuilder();
                if (request.params != null) {
                    for (Map.Entry<String, String> p : request.params.entrySet()) {
                        query.append(query.length() == 0 ? '?' : '&').append(URLEncoder.encode(p.getKey(), "UTF-8"))
                                .append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
                    }
                }
                HttpURLConnection c = (HttpURLConnection) new URL(url + query).openConnection();
                c.setRequestMethod(request.method);
                c.setConnectTimeout(request.timeoutMs);
                c.setReadTimeout(request.timeoutMs);
                if (request.body != null) {
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = c.getOutputStream()) {
                        out.write(request.body.toString().getBytes("UTF-8"));
                    }
                }
                code = c.getResponseCode();
                if (code / 100 == 2) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    try (InputStream in = c.getInputStream()) {
                        byte[] buf = new byte[4096];
                        for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
                    }
                    String text = bytes.toString("UTF-8");
                    Object response = request.emptyResponse instanceof JSONObject
                            ? (text.isEmpty() ? new JSONObject() : new JSONObject(text)) : text;
                    a((T) response, code);
                    return;
                }
            } catch (Exception e) {
                a("Request to " + url + " failed", e);
                code = -1;
            }
        }
        a(code);
    }
}
