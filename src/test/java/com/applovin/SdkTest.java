/*
 * Checks two parts of the ad SDK under Robolectric: how the consent dialog state is read from a
 * settings JSON, and how tasks run and post results. The second test starts a local HTTP server on
 * a free loopback port and points the SDK's api_url at it. Its handler records each request's
 * method, URI and body as one string in a queue and answers every request with {"ok":true}. The
 * queues and the latch let the test wait, with five-second timeouts, for work done on other
 * threads.
 */
package com.applovin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.applovin.b.e.w;
import com.applovin.impl.sdk.SdkConfigurationImpl;
import com.applovin.impl.sdk.SdkSettings;
import com.applovin.sdk.AppLovinSdkConfiguration.ConsentDialogState;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    @Test
    public void consentStateComesFromTheSetting() throws Exception {
        // The test expects the value to match regardless of case, so "Applies" gives APPLIES, and
        // a missing key to give UNKNOWN.
        assertEquals(ConsentDialogState.APPLIES, consent("{\"consent_dialog_state\":\"Applies\"}"));
        assertEquals(ConsentDialogState.DOES_NOT_APPLY, consent("{\"consent_dialog_state\":\"does_not_apply\"}"));
        assertEquals(ConsentDialogState.UNKNOWN, consent("{}"));
    }

    private static ConsentDialogState consent(String settings) throws Exception {
        return new SdkConfigurationImpl(new SdkSettings(new JSONObject(settings))).getConsentDialogState();
    }

    /** A result task posts its result, parameters and the common fields as JSON, and gets the reply. */
    @Test
    public void tasksRunAndTheResultIsPostedAsJson() throws Exception {
        BlockingQueue<String> posted = new ArrayBlockingQueue<>(2);
        // Port 0 lets the system choose a free port, which is read back through getAddress() when
        // the api_url is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            // Method, URI and body in one line; the body is split off later at its first '{', so
            // this layout must stay.
            posted.add(x.getRequestMethod() + " " + x.getRequestURI() + " " + new String(x.getRequestBody().readAllBytes(), "UTF-8"));
            byte[] reply = "{\"ok\":true}".getBytes("UTF-8");
            // The declared length must equal the bytes written, 11 for {"ok":true}, or the reply
            // is cut short or left waiting for more.
            x.sendResponseHeaders(200, reply.length);
            try (OutputStream o = x.getResponseBody()) {
                o.write(reply);
            }
        });
        server.start();
        try {
            w sdk = new w(RuntimeEnvironment.getApplication(), "user-7",
                    new JSONObject().put("api_url", "http://127.0.0.1:" + server.getAddress().getPort()));
            CountDownLatch ran = new CountDownLatch(1);
            sdk.L().a(new com.applovin.b.e.e.e(sdk, ran::countDown));
            // This first task only proves tasks run at all, before the posted-result task is
            // checked.
            assertTrue(ran.await(5, TimeUnit.SECONDS));

            BlockingQueue<JSONObject> replies = new ArrayBlockingQueue<>(1);
            // The overrides give the path /2.0/vr, add zone_id z1 to the body, give the result
            // "accepted" with amount 1, and put the reply into a queue; the assertions below find
            // each value in the posted JSON.
            sdk.L().a(new com.applovin.b.e.e.b("TaskReportReward", sdk) {
                @Override protected String a() { return "/2.0/vr"; }
                @Override protected void a(JSONObject body) { com.applovin.b.e.g.k.a(body, "zone_id", "z1", b_3); }
                @Override protected com.applovin.b.e.a.c g() { return new com.applovin.b.e.a.c("accepted", Collections.singletonMap("amount", "1")); }
                @Override protected void h() { }
                @Override protected void b(JSONObject response) { replies.add(response); }
            });
            String request = posted.poll(5, TimeUnit.SECONDS);
            assertTrue(request, request.startsWith("POST /2.0/vr?"));
            assertTrue(request, request.contains("platform=android"));
            // The body is cut at the first '{' of the recorded line, which holds as long as the
            // method and URI contain none.
            JSONObject body = new JSONObject(request.substring(request.indexOf('{')));
            assertEquals("user-7", body.getString("cuid"));
            // The posted token must equal the value k() returns on the same instance.
            assertEquals(sdk.k(), body.getString("applovin_random_token"));
            assertEquals("z1", body.getString("zone_id"));
            assertEquals("accepted", body.getString("result"));
            assertEquals("1", body.getJSONObject("params").getString("amount"));
            assertTrue(replies.poll(5, TimeUnit.SECONDS).getBoolean("ok"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
