/*
 * Login-listener counterpart of AsyncJsonListener: cancel, fail and success are re-posted to the
 * main thread through LoginCancelRunnable, LoginFailRunnable and LoginSuccessRunnable. A failure
 * caused by an invalid token instead renews the token. A RetryJsonListener then replays the
 * invocation rather than reporting the failure. Success also applies the cache and token-check
 * flags from AsyncCallback.
 */
package com.peldatia.android.bandsdk.aop;

import android.os.Handler;
import android.os.Looper;

import com.peldatia.android.bandsdk.AuthHandler;
import com.peldatia.android.bandsdk.aop.annotation.AsyncCallback;
import com.peldatia.android.bandsdk.listener.BandLoginListener;
import com.peldatia.android.bandsdk.reponse.ApiResult;

import org.json.JSONObject;

final class AsyncLoginListener implements BandLoginListener {


    /**
     * Package-visible because RetryJsonListener reads it to build its LoginFailRunnable.
     */
    AsyncCallbackAdvice advice;
    private final BandLoginListener listener;
    private final AsyncCallback callback;
    private final BandManagerAdviceInvocation invocation;

    AsyncLoginListener(AsyncCallbackAdvice advice, BandLoginListener listener, AsyncCallback callback, BandManagerAdviceInvocation invocation) {
        this.advice = advice;
        this.listener = listener;
        this.callback = callback;
        this.invocation = invocation;
    }

    @Override
    public void onCancel() {
        AsyncCallbackAdvice.logger.d("loginListener cancel");
        new Handler(Looper.getMainLooper()).post(new LoginCancelRunnable(advice, listener));
    }

    @Override
    public void onFail(JSONObject error) {
        // invalid access token error 인 경우에는 재토큰 요청 후 재실행
        if (ApiResult.isInvalidTokenError(error)) {
            AuthHandler authManager = invocation.getAuthManager();
            authManager.delegateBandListenerForRenewingAccessToken(
                    authManager.getStoredAccessToken(),
                    new RetryJsonListener(this, invocation, listener)
            );
            return;
        }
        AsyncCallbackAdvice.logger.d("loginListener fail : \n%s", error);
        new Handler(Looper.getMainLooper()).post(new LoginFailRunnable(advice, listener, error));
    }

    @Override
    public void onSuccess() {
        AsyncCallbackAdvice.logger.d("loginListener success");
        new Handler(Looper.getMainLooper()).post(new LoginSuccessRunnable(advice, listener));

        // These follow-ups run after the success is posted, on the thread that called onSuccess.
        if (callback.invokeCacheManager()) {
            invocation.getCacheManager().postMessage(1);
        }
        if (callback.checkAccessTokenRenew()) {
            invocation.getAuthManager().requestCheckingExpiredAccessToken();
        }
    }
}
