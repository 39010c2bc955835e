/*
 * Wraps a caller's JSON listener for an async call and re-posts errors and successes to the main
 * thread. An invalid-token error instead starts a token renewal, whose listener replays the whole
 * invocation. After a success it applies the AsyncCallback flags: it adds cache info to the result
 * data, posts a message to the cache handler, and asks the auth handler to check token expiry.
 */
package com.peldatia.android.bandsdk.aop;

import android.os.Handler;
import android.os.Looper;

import com.peldatia.android.bandsdk.AuthHandler;
import com.peldatia.android.bandsdk.aop.annotation.AsyncCallback;
import com.peldatia.android.bandsdk.listener.BandJsonListener;
import com.peldatia.android.bandsdk.reponse.ApiResult;

import org.json.JSONException;
import org.json.JSONObject;

final class AsyncJsonListener implements BandJsonListener {
    final AsyncCallbackAdvice advice;
    private final BandJsonListener listener;
    private final AsyncCallback callback;
    private final BandManagerAdviceInvocation invocation;

    AsyncJsonListener(AsyncCallbackAdvice advice, AsyncCallback callback, BandManagerAdviceInvocation invocation, BandJsonListener listener) {
        this.advice = advice;
        this.callback = callback;
        this.invocation = invocation;
        this.listener = listener;
    }

    @Override
    public final void onError(JSONObject error) {
        AsyncCallbackAdvice.logger.d("!!!! onError isInvalidTokenError : %s", ApiResult.isInvalidTokenError(error));
        // invalid access token error 인 경우에는 재토큰 요청 후 재실행
        if (ApiResult.isInvalidTokenError(error)) {
            AuthHandler authManager = invocation.getAuthManager();
            authManager.delegateBandListenerForRenewingAccessToken(
                    authManager.getStoredAccessToken(),
                    new RetryJsonListener2(this, invocation, listener)
            );
            return;
        }
        AsyncCallbackAdvice.logger.d("jsonListener error : \n%s", error);
        new Handler(Looper.getMainLooper()).post(new ErrorRunnable(advice, listener, error));
    }

    @Override
    public final void onSuccess(JSONObject response) {
        // Puts cache_info into the object that parseResultData returns from the response. A
        // JSONException is only logged, and the success is still posted.
        if (callback.isIncludeCacheInfo()) {
            JSONObject cacheInfo = invocation.getCacheManager().getCacheInfo();
            try {
                JSONObject result_data = ApiResult.parseResultData(response);
                result_data.put("cache_info", cacheInfo);
            } catch (JSONException ie) {
                AsyncCallbackAdvice.logger.e(ie);
            }
        }
        AsyncCallbackAdvice.logger.d("jsonListener success : \n%s", response);
        // The cache and token follow-ups below run on the thread that called onSuccess, not on the
        // main thread.
        new Handler(Looper.getMainLooper()).post(new SuccessRunnable(advice, listener, response));

        if (callback.invokeCacheManager()) {
            invocation.getCacheManager().postMessage(1);
        }
        if (callback.checkAccessTokenRenew()) {
            invocation.getAuthManager().requestCheckingExpiredAccessToken();
        }
    }
}
