/*
 * Posted to the main looper by AsyncLoginListener, so the caller's onSuccess runs on the main
 * thread.
 */
package com.peldatia.android.bandsdk.aop;

import com.peldatia.android.bandsdk.listener.BandLoginListener;

final class LoginSuccessRunnable implements Runnable {
    private final BandLoginListener listener;

    LoginSuccessRunnable(AsyncCallbackAdvice asyncCallbackAdvice, BandLoginListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.onSuccess();
    }
}
