/*
 * Base for fragments that run a subclass-supplied AsyncTask through a PPCallbackDialog. The
 * dialog's callback hooks forward to overridable onPrepare, onComplete, onSuccess and onFail.
 * onCreate must run before onTaskLoad, because it builds ppCallback. Success finishes the host
 * with the result, while failure shows an error dialog and keeps the screen open.
 */
package com.brareno.base.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.brareno.base.callback.PPCallback;
import com.brareno.base.dialog.PPCallbackDialog;
import com.brareno.base.exception.PPException;
import com.brareno.network.PPNetworkError;

import java.io.Serializable;

public abstract class PPTaskFragment<Result> extends PPFragment {
    protected PPCallbackDialog<Result> ppCallback;
    private AsyncTask<?, ?, ?> task;

    /**
     * Called only from onTaskLoad, when no task exists yet or the previous one has finished.
     */
    protected abstract AsyncTask<?, ?, ?> getTask();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // super.onCreate runs first so that context already holds the host Activity when it is
        // passed to the dialog.
        ppCallback = new PPCallbackDialog<>(context, new PPCallback<Result>() {
            @Override
            public void onPrepare() {
                PPTaskFragment.this.onPrepare();
            }

            @Override
            public void onComplete() {
                PPTaskFragment.this.onComplete();
            }

            @Override
            public void onSuccess(Result result) {
                PPTaskFragment.this.onSuccess(result);
            }

            @Override
            public void onFail(PPException exception) {
                PPTaskFragment.this.onFail(exception);
            }
        });
    }

    protected void onPrepare() {
    }

    protected void onTaskLoad() {
        // A pending or running task is left in place and getTask is not called, so repeated loads
        // never hand ppCallback a second task.
        if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
            ppCallback.setTask(task = getTask());
        }
    }

    protected void onComplete() {
    }

    protected void onSuccess(Result result) {
        Intent intent = new Intent();
        // The result is cast to Serializable, so a non-null Result that doesn't implement it
        // throws ClassCastException here.
        intent.putExtra("value", (Serializable) result);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onFail(PPException exception) {
        // Replaces the base behaviour: it shows the error dialog without setting a result or
        // finishing.
        PPNetworkError.showErrorDialog(context, exception);
    }
}
