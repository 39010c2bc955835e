/*
 * Carries a login failure and its error JSON to the caller's listener. Classes in this package
 * post it to the main looper, so onFail runs on the main thread.
 */
package com.peldatia.android.bandsdk.aop;

import com.peldatia.android.bandsdk.listener.BandLoginListener;

import org.json.JSONObject;

final class LoginFailRunnable implements Runnable {
    private final BandLoginListener listener;
    private final JSONObject error;

    LoginFailRunnable(AsyncCallbackAdvice asyncCallbackAdvice, BandLoginListener listener, JSONObject error) {
        this.listener = listener;
        this.error = error;
    }

    @Override
    public final void run() {
        listener.onFail(error);
    }
}
