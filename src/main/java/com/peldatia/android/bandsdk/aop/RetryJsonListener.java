/*
 * Listener for a token renewal started by AsyncLoginListener. A successful renewal replays the
 * whole invocation once. A renewal error or a failed replay is posted as a login failure to the
 * caller's listener on the main thread.
 */
package com.peldatia.android.bandsdk.aop;

import android.os.Handler;
import android.os.Looper;

import com.peldatia.android.bandsdk.constant.BandConstants;
import com.peldatia.android.bandsdk.listener.BandJsonListener;
import com.peldatia.android.bandsdk.listener.BandLoginListener;
import com.peldatia.android.bandsdk.reponse.ApiResult;

import org.json.JSONObject;

final class RetryJsonListener implements BandJsonListener {
    private AsyncLoginListener loginWrapper;
    private final BandManagerAdviceInvocation invocation;
    private final BandLoginListener loginListener;

    RetryJsonListener(AsyncLoginListener loginWrapper, BandManagerAdviceInvocation invocation, BandLoginListener loginListener) {
        this.loginWrapper = loginWrapper;
        this.invocation = invocation;
        this.loginListener = loginListener;
    }

    @Override
    public final void onError(JSONObject error) {
        AsyncCallbackAdvice.logger.d("loginListener fail : \n%s", error);
        // The renewal's own error is passed on unchanged, so the caller sees why renewal failed
        // rather than the original invalid-token error.
        new Handler(Looper.getMainLooper()).post(new LoginFailRunnable(loginWrapper.advice, loginListener, error));
    }

    @Override
    public final void onSuccess(JSONObject response) {
        try {
            // On a second retry this throws IllegalStateException, which the catch below reports
            // as UNKNOWN_SDK_ERROR.
            invocation.retryProcessing();
        } catch (Throwable t) {
            JSONObject error = ApiResult.createError(BandConstants.ResultCode.UNKNOWN_SDK_ERROR, t.getMessage()).toJSONObject();
            AsyncCallbackAdvice.logger.d("loginListener fail : \n%s", error);
            new Handler(Looper.getMainLooper()).post(new LoginFailRunnable(loginWrapper.advice, loginListener, error));
        }
    }
}
