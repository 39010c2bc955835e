/*
 * Wraps a callback with an indeterminate progress spinner shown from onPrepare until onComplete,
 * onSuccess or onFail, then forwards each call to the wrapped callback. Backing out of the spinner
 * cancels the task set through setTask.
 */
package com.brareno.base.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;

/**
 * Callback that shows a progress spinner from onPrepare to onComplete and forwards every call to
 * the wrapped callback (which may be null). Cancelling the spinner cancels the task given to
 * setTask.
 */
public class PPCallbackDialog<T> extends PPCallback<T> {

    private final Context mContext;
    /**
     * Created lazily on the first onPrepare and reused afterwards.
     */
    private ProgressDialog mProgress;
    /**
     * May stay null; then backing out only closes the spinner.
     */
    private AsyncTask<?, ?, ?> mTask;

    public PPCallbackDialog(Context context, PPCallback<T> callback) {
        super(callback);
        mContext = context;
    }

    public void setTask(AsyncTask<?, ?, ?> task) {
        mTask = task;
    }

    @Override
    public void onPrepare() {
        showProgress();
        super.onPrepare();
    }

    @Override
    public void onComplete() {
        hideProgress();
        super.onComplete();
    }

    @Override
    public void onSuccess(T value) {
        // Hiding here too covers results that arrive without onComplete; hideProgress does nothing
        // when the spinner is already hidden.
        hideProgress();
        super.onSuccess(value);
    }

    @Override
    public void onFail(PPException e) {
        hideProgress();
        super.onFail(e);
    }

    private void showProgress() {
        // No spinner is shown over a finishing activity.
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        if (mProgress == null) {
            mProgress = new ProgressDialog(mContext);
            mProgress.setIndeterminate(true);
            mProgress.setCancelable(true);
            // Back cancels, but an outside touch does not.
            mProgress.setCanceledOnTouchOutside(false);
            mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Only an unfinished task is cancelled; cancel(true) may also interrupt its
                    // worker thread.
                    if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
                        mTask.cancel(true);
                    }
                }
            });
        }
        // Repeated onPrepare calls do not show the spinner twice.
        if (!mProgress.isShowing()) {
            mProgress.show();
        }
    }

    private void hideProgress() {
        if (mProgress != null && mProgress.isShowing()) {
            try {
                mProgress.dismiss();
            } catch (IllegalArgumentException ignore) {
                // the window is already gone with its activity
            }
        }
    }
}
