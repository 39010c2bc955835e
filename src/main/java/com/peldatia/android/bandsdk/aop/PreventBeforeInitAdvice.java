/*
 * Advice that stops a call whose target is not yet initialized. If the target reports ready, the
 * chain continues. Otherwise SDK_NOT_INIT_ERROR goes to the first json listener and the first
 * login listener found in the arguments. The advice then returns null without invoking the target.
 */
package com.peldatia.android.bandsdk.aop;

import com.peldatia.android.bandsdk.constant.BandConstants;
import com.peldatia.android.bandsdk.listener.BandJsonListener;
import com.peldatia.android.bandsdk.listener.BandLoginListener;
import com.peldatia.android.bandsdk.reponse.ApiResult;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONObject;

public class PreventBeforeInitAdvice implements BandManagerAdvice {
    @Override
    public Object invoke(BandManagerAdviceInvocation invocation) throws IllegalAccessException, InvocationTargetException {

        AdviceInvocable invocable = invocation.getAdviceInvocable();

        if (invocable.isInitialized()) {

            return invocation.process();

        } else {

            JSONObject error = ApiResult.createError(BandConstants.ResultCode.SDK_NOT_INIT_ERROR).toJSONObject();

            BandJsonListener jsonListener = invocation.findBandJsonListener();
            if (jsonListener != null) {
                // The listener is called on the current thread rather than posted; it is whatever
                // object now sits in the argument array.
                jsonListener.onError(error);
            }

            BandLoginListener loginListener = invocation.findBandLoginListener();
            if (loginListener != null) {
                loginListener.onFail(error);
            }

            return null;

        }
    }
}
