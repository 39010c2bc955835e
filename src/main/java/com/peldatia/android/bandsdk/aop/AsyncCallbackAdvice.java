/*
 * Advice that runs an intercepted call on a background thread and routes its callbacks to the main
 * thread. invoke first replaces any arguments the annotation marks as copyable with their copies.
 * It then swaps the listener arguments for wrappers (AsyncJsonListener, AsyncLoginListener) that
 * post results to the main looper. Finally it hands the rest of the chain to AsyncCallbackRunnable
 * and returns null to the caller at once.
 */
package com.peldatia.android.bandsdk.aop;

import android.os.Handler;
import android.os.Looper;

import com.peldatia.android.bandsdk.aop.annotation.AsyncCallback;
import com.peldatia.android.bandsdk.listener.BandJsonListener;
import com.peldatia.android.bandsdk.listener.BandLoginListener;
import com.peldatia.android.bandsdk.log.BandLogger;
import com.peldatia.android.bandsdk.log.BandLoggerFactory;

import org.json.JSONObject;

import java.util.concurrent.Executors;

public class AsyncCallbackAdvice implements BandManagerAdvice {

    /**
     * Logger for the whole package; the wrapper listeners and runnables here log through it.
     */
    static BandLogger logger = BandLoggerFactory.getLogger(AsyncCallbackAdvice.class);

    /**
     * Posts the error to the listener on the main thread, as AsyncJsonListener.onError does.
     */
    static void dispatchError(AsyncCallbackAdvice advice, BandJsonListener listener, JSONObject error) {
        new Handler(Looper.getMainLooper()).post(new ErrorRunnable(advice, listener, error));
    }

    @Override
    public Object invoke(BandManagerAdviceInvocation invocation) {


        final BandJsonListener listener = invocation.findBandJsonListener();

        final BandLoginListener loginListener = invocation.findBandLoginListener();

        // A listener is required because results come back only through callbacks; invoke itself
        // returns null.
        if (listener == null && loginListener == null) {
            throw new IllegalArgumentException("at least one arg should be listener");
        }

        final AsyncCallback asyncCallback = (AsyncCallback) invocation.findAnnotation(AsyncCallback.class);
        if (asyncCallback != null && asyncCallback.copyableArguments() != null) {
            for (Class copyable : asyncCallback.copyableArguments()) {
                int index = invocation.indexOfArgByClass(copyable);
                if (index >= 0) {
                    // The argument is replaced in place, so the background call works on a copy.
                    // Only the first argument of each listed class is copied, and it must
                    // implement Copyable.
                    invocation.getArgs()[index] = ((Copyable) invocation.getArgs()[index]).getCopy();
                }
            }
        }

        if (listener != null) {
            int listenerIndex = invocation.indexOfBandJsonListener();
            // Only the first json listener argument is wrapped. The original stays in the local
            // variable, so the runnable can still report failures to it directly.
            invocation.getArgs()[listenerIndex] = (listener == null) ? (null) :
                    (new AsyncJsonListener(this, asyncCallback, invocation, listener));
        }

        if (loginListener != null) {
            int listenerIndex = invocation.indexOfBandLoginListener();
            invocation.getArgs()[listenerIndex] = (loginListener == null) ? (null) :
                    (new AsyncLoginListener(this, loginListener, asyncCallback, invocation));
        }

        // A new cached pool is created for each call. On its thread, the runnable continues
        // process() from the next advice position.
        Executors.newCachedThreadPool().execute(new AsyncCallbackRunnable(this, invocation, listener, loginListener));

        return null;
    }
}
