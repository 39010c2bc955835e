/*
 * Delivers a login cancel to the caller's listener; AsyncLoginListener posts it to the main
 * looper, so onCancel runs on the main thread.
 */
package com.peldatia.android.bandsdk.aop;

import com.peldatia.android.bandsdk.listener.BandLoginListener;

final class LoginCancelRunnable implements Runnable {
    private final BandLoginListener listener;

    LoginCancelRunnable(AsyncCallbackAdvice asyncCallbackAdvice, BandLoginListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.onCancel();
    }
}
