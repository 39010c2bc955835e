package com.brareno.unity.callback;

import android.app.Activity;

import com.brareno.base.exception.PPException;

/**
 * Unity callback for the PPUnityActivity bridge: the result goes to Unity under the request id,
 * and the bridge activity is finished on every result.
 */
public class PPUnityWrapperCallback<T> extends PPUnityCallback<T> {
    private final Activity mActivity;

    public PPUnityWrapperCallback(Activity activity, String requestId) {
        // The request id becomes the method name on the "callback" object.
        super(requestId);
        mActivity = activity;
    }

    @Override
    public void sendSuccessMessage(String value) {
        // The activity is finished before the message is sent, on success and on failure alike.
        finishActivity();
        super.sendSuccessMessage(value);
    }

    @Override
    public void sendFailMessage(PPException exception) {
        finishActivity();
        super.sendFailMessage(exception);
    }

    private void finishActivity() {
        // The isFinishing guard keeps a second result from calling finish again.
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.finish();
        }
    }
}
