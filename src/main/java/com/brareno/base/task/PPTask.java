package com.brareno.base.task;

import android.os.AsyncTask;

import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;

/**
 * AsyncTask that runs doWork with the first execute argument and reports to a PPCallback:
 * onPrepare before, onComplete after, then onSuccess with the result or onFail with the error.
 */
public abstract class PPTask<P, R> extends AsyncTask<P, Void, R> {

    private final PPCallback<R> mCallback;
    /**
     * Written on the worker thread and read in onPostExecute. AsyncTask orders the two, so no
     * volatile is needed.
     */
    private PPException mException;

    public PPTask(PPCallback<R> callback) {
        mCallback = callback;
    }

    protected abstract R doWork(P param) throws PPException;

    @Override
    protected void onPreExecute() {
        if (mCallback != null) {
            mCallback.onPrepare();
        }
    }

    @Override
    protected R doInBackground(P... params) {
        try {
            // No argument or an empty array gives doWork a null parameter.
            return doWork((params != null && params.length > 0) ? params[0] : null);
        } catch (PPException e) {
            mException = e;
        } catch (Exception e) {
            // Any other error is reported the same way, so the callback always hears a result.
            mException = new PPException(-1, e.getMessage(), e);
        }
        // Null on failure; mException, not the result, decides which callback runs.
        return null;
    }

    @Override
    protected void onPostExecute(R result) {
        // onComplete runs before the result, so a spinner is gone before onSuccess or onFail.
        if (mCallback != null) {
            mCallback.onComplete();
        }
        if (mException != null) {
            onFail(mException);
        } else {
            onSuccess(result);
        }
    }

    @Override
    protected void onCancelled(R result) {
        // After a cancel onPostExecute never runs. Any result doWork produced is dropped and the
        // callback gets PPCancelException.
        if (mCallback != null) {
            mCallback.onComplete();
        }
        onFail(new PPCancelException());
    }

    /**
     * Runs on the main thread with the result of doWork. Overriding it replaces the delivery to
     * the callback.
     */
    protected void onSuccess(R result) {
        // An override that does not call super means the callback never hears the success.
        if (mCallback != null) {
            mCallback.onSuccess(result);
        }
    }

    protected void onFail(PPException e) {
        if (mCallback != null) {
            mCallback.onFail(e);
        }
    }
}
