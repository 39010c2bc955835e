/*
 * Dialog base that runs one AsyncTask supplied by a subclass and sends its prepare, complete,
 * success and failure events to hooks the subclass can override. onCreate must run before
 * onTaskLoad, because onCreate builds the ppCallback that the task is bound to. Separately,
 * showing, dismissing and cancelling the dialog are reported to the caller's callback, and a
 * cancel arrives there as a PPCancelException failure.
 */
package com.brareno.member.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import com.brareno.base.callback.PPCallback;
import com.brareno.base.dialog.PPCallbackDialog;
import com.brareno.base.dialog.PPDialog;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.network.PPNetworkError;

public abstract class PPTaskDialog<Result> extends PPDialog implements DialogInterface.OnCancelListener {

	protected final PPCallback callback;
	protected PPCallbackDialog<Result> ppCallback;
	private AsyncTask<?, ?, ?> mTask;

	public PPTaskDialog(final Context context, final PPCallback callback) {
		super(context);
		this.callback = callback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.ppCallback = new PPCallbackDialog<Result>(getContext(), new PPCallback<Result>() {

			@Override
			public void onPrepare() {
				PPTaskDialog.this.onPrepare();
			}

			@Override
			public void onComplete() {
				PPTaskDialog.this.onComplete();
			}

			@Override
			public void onSuccess(Result data) {
				PPTaskDialog.this.onSuccess(data);
			}

			@Override
			public void onFail(PPException e) {
				PPTaskDialog.this.onFail(e);
			}
		});

		this.setOnCancelListener(this);
	}

	protected void onPrepare() {

	}

	protected void onComplete() {

	}

	protected void onTaskLoad() {
		// A new task is created only when none exists or the last one has finished, so calling
		// this again while a request is running does not start a second one.
		if (mTask == null || mTask.getStatus() == AsyncTask.Status.FINISHED) {
			mTask = getTask();
			ppCallback.setTask(mTask);
		}
	}

	protected abstract AsyncTask<?, ?, ?> getTask();

	protected abstract void onSuccess(Result data);

	/**
	 * By default a failure shows the network error dialog; subclasses override this to handle it
	 * differently.
	 */
	protected void onFail(PPException e) {
		PPNetworkError.showErrorDialog(getContext(), e);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		callback.onFail(new PPCancelException());
	}

	@Override
	public void show() {
		super.show();
		callback.onPrepare();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		callback.onComplete();
	}
}
