package com.brareno.base.callback;

import com.brareno.base.exception.PPException;

/**
 * Callback of one result type R that finishes an original callback of another type O. A subclass
 * turns the R result into an O and passes it on with onOriginalSuccess; prepare, complete and fail
 * go straight to the original.
 */
public class PPCallbackWrapped<O, R> extends PPCallback<R> {

    /**
     * May be null; every call then stops here.
     */
    protected PPCallback<O> mOriginal;

    public PPCallbackWrapped(PPCallback<O> original) {
        mOriginal = original;
    }

    /**
     * mCallback of the superclass stays null here, so prepare, complete and results reach only the
     * original.
     */
    @Override
    public void onPrepare() {
        if (mOriginal != null) {
            mOriginal.onPrepare();
        }
    }

    @Override
    public void onComplete() {
        if (mOriginal != null) {
            mOriginal.onComplete();
        }
    }

    /**
     * Without an override the value is handed on as is, which suits the case where O and R are
     * the same type (or the value is null).
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onSuccess(R value) {
        // The cast is unchecked under erasure. A mismatched type fails where the original uses the
        // value, not here.
        onOriginalSuccess((O) value);
    }

    public void onOriginalSuccess(O value) {
        // Marks this callback completed. Nothing is forwarded because mCallback is null.
        super.onSuccess(null);
        if (mOriginal != null) {
            mOriginal.onSuccess(value);
        }
    }

    @Override
    public void onFail(PPException e) {
        super.onFail(e);
        if (mOriginal != null) {
            mOriginal.onFail(e);
        }
    }

    /**
     * Also true once the original has finished, since then no result of this one is wanted.
     */
    @Override
    public boolean isCompleted() {
        return super.isCompleted() || (mOriginal != null && mOriginal.isCompleted());
    }
}
