/*
 * Listener that sits between a first call and its retry: a success reruns the wrapped invocation
 * through retryProcessing, while an error goes straight to the caller's listener through
 * AsyncCallbackAdvice.dispatchError, using the advice held by the AsyncJsonListener context.
 */
package com.peldatia.android.bandsdk.aop;

import com.peldatia.android.bandsdk.constant.BandConstants;
import com.peldatia.android.bandsdk.listener.BandJsonListener;
import com.peldatia.android.bandsdk.reponse.ApiResult;

import org.json.JSONObject;

/**
 * 在{@link #onSuccess(JSONObject)} 中重试调用，发生异常的时候，就不继续重试，直接返回异常。
 */
final class RetryJsonListener2 implements BandJsonListener {

    private       AsyncJsonListener        context;
    private final BandJsonListener         listener;
    private final BandManagerAdviceInvocation invocation;

    RetryJsonListener2(AsyncJsonListener context, BandManagerAdviceInvocation invocation, BandJsonListener listener) {
        this.context = context;
        this.invocation = invocation;
        this.listener = listener;
    }

    @Override
    public final void onSuccess(JSONObject object) {
        try {
            invocation.retryProcessing();
        } catch (Throwable e) {
            // Any throwable from the retry, checked or not, becomes an UNKNOWN_SDK_ERROR result
            // carrying its message, so the caller gets onError rather than an exception.
            ApiResult apiResult = ApiResult.createError(BandConstants.ResultCode.UNKNOWN_SDK_ERROR, e.getMessage());
            JSONObject jsonObject = apiResult.toJSONObject();
            AsyncCallbackAdvice.dispatchError(context.advice, listener, jsonObject);
        }
    }

    @Override
    public final void onError(JSONObject errorObject) {
        AsyncCallbackAdvice.dispatchError(context.advice, listener, errorObject);
    }
}
