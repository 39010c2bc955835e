/*
 * Background body of an async call. It resumes the invocation chain, and if a throwable escapes,
 * it turns it into an UNKNOWN_SDK_ERROR JSON. That error is posted on the main thread to the
 * caller's original listeners.
 */
package com.peldatia.android.bandsdk.aop;

import android.os.Handler;
import android.os.Looper;

import com.peldatia.android.bandsdk.constant.BandConstants;
import com.peldatia.android.bandsdk.listener.BandJsonListener;
import com.peldatia.android.bandsdk.listener.BandLoginListener;
import com.peldatia.android.bandsdk.reponse.ApiResult;

import org.json.JSONObject;

final class AsyncCallbackRunnable implements Runnable {
    /**
     * These are the caller's unwrapped listeners, so failures caught here bypass the token-retry
     * logic in the wrappers.
     */
    private final BandJsonListener jsonListener;
    private final BandLoginListener loginListener;
    private AsyncCallbackAdvice asyncCallbackAdvice;
    private final BandManagerAdviceInvocation invocation;

    AsyncCallbackRunnable(AsyncCallbackAdvice asyncCallbackAdvice, BandManagerAdviceInvocation invocation, BandJsonListener jsonListener,
                          BandLoginListener loginListener) {
        this.asyncCallbackAdvice = asyncCallbackAdvice;
        this.invocation = invocation;
        this.jsonListener = jsonListener;
        this.loginListener = loginListener;
    }

    @Override
    public final void run() {
        AsyncCallbackAdvice.logger.d("---------------------[ AsyncCallback thread run ]---------------------");
        try {
            // Continues from the advice after AsyncCallbackAdvice and ends by calling the target
            // with the wrapped listeners in args. Normal results reach the caller through those
            // wrappers, not through this method.
            invocation.process();
        } catch (Throwable t) {
            AsyncCallbackAdvice.logger.e(t);

            // The throwable's message becomes the error description.
            JSONObject error = ApiResult.createError(BandConstants.ResultCode.UNKNOWN_SDK_ERROR, t.getMessage()).toJSONObject();

            // If the call had both a json listener and a login listener, both get the error.
            if (jsonListener != null) {
                AsyncCallbackAdvice.logger.d("jsonListener error : \n%s", error);
                new Handler(Looper.getMainLooper()).post(new ErrorRunnable(asyncCallbackAdvice, jsonListener, error));
            }

            if (loginListener != null) {
                AsyncCallbackAdvice.logger.d("loginListener fail : \n%s", error);
                new Handler(Looper.getMainLooper()).post(new LoginFailRunnable(asyncCallbackAdvice, loginListener, error));
            }
        }
        AsyncCallbackAdvice.logger.d("---------------------[AsyncCallback thread finish]---------------------");
    }
}
