package com.brareno.base.callback;

import com.brareno.base.exception.PPException;

/**
 * Result callback. Every method forwards to the wrapped callback when there is one, so a subclass
 * can override only what it needs and call super for the rest.
 */
public class PPCallback<T> {

    protected PPCallback<T> mCallback;
    /**
     * Volatile, so isCompleted called on another thread sees the flag set by onSuccess or onFail.
     */
    private volatile boolean mCompleted;

    public PPCallback() {
    }

    public PPCallback(PPCallback<T> callback) {
        mCallback = callback;
    }

    /**
     * Prepare and complete do not mark the callback completed. Only a result does.
     */
    public void onPrepare() {
        if (mCallback != null) {
            mCallback.onPrepare();
        }
    }

    public void onComplete() {
        if (mCallback != null) {
            mCallback.onComplete();
        }
    }

    public void onSuccess(T value) {
        // Set before forwarding, so the wrapped callback already sees this one as completed.
        mCompleted = true;
        if (mCallback != null) {
            mCallback.onSuccess(value);
        }
    }

    public void onFail(PPException e) {
        mCompleted = true;
        if (mCallback != null) {
            mCallback.onFail(e);
        }
    }

    /**
     * True once onSuccess or onFail of this class has run. An override that does not call super
     * leaves it false.
     */
    public boolean isCompleted() {
        return mCompleted;
    }
}
