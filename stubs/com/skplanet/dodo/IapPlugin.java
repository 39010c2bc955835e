// Stand-in for ONE store's in-app purchase library ("dodo" IAP): it is not served by Maven Central.
// It talks to no store; a payment answers as unpaid (user cancel, code 9100) unless a test queues a result.
package com.skplanet.dodo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.skplanet.dodo.helper.PaymentParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedList;

/**
 * The payment plug-in. Each payment request is answered on the main looper through the callback's
 * onResponse with a JSON body {"result":{"code","message","txid","receipt"}}; by default the code is
 * 9100 (the user cancelled), so nothing is paid.
 */
public class IapPlugin {

    public interface RequestCallback {
        void onResponse(IapResponse response);

        void onError(String reqId, String errCode, String errMessage);
    }

    /** Response bodies queued by tests for the next payment requests, oldest first. */
    private static final LinkedList<String> sQueuedResponses = new LinkedList<>();
    private static int sRequestCount;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private IapPlugin() {
    }

    /** mode is "release" or "development"; the stand-in behaves the same in both. */
    public static IapPlugin getPlugin(Context context, String mode) {
        return new IapPlugin();
    }

    /**
     * Test only: queues the result of the next payment request. "0000" is a paid purchase (give a
     * txid and receipt), "9100" a user cancel, any other code a store error.
     */
    public static void queuePaymentResult(String code, String message, String txid, String receipt) {
        final String body;
        try {
            body = new JSONObject().put("result", new JSONObject()
                    .put("code", code).put("message", message)
                    .put("txid", txid).put("receipt", receipt)).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        synchronized (sQueuedResponses) {
            sQueuedResponses.add(body);
        }
    }

    /** Returns the request id; the answer comes later through the callback. */
    public String sendPaymentRequest(final RequestCallback callback, PaymentParams params) {
        String queued;
        synchronized (sQueuedResponses) {
            queued = sQueuedResponses.poll();
        }
        final String body = queued != null ? queued
                : "{\"result\":{\"code\":\"9100\",\"message\":\"User canceled.\",\"txid\":\"\",\"receipt\":\"\"}}";
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(new IapResponse(body));
            }
        });
        synchronized (IapPlugin.class) {
            return "request-" + (++sRequestCount);
        }
    }

    public void exit() {
    }
}
