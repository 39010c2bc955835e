package com.brareno.base.exception;

/**
 * The user or the caller cancelled the operation.
 */
public class PPCancelException extends PPException {
    /**
     * Code 100 marks a cancel. PPTask reports it when its AsyncTask is cancelled.
     */
    private static final int PP_ERROR_CODE_CANCEL = 100;

    public PPCancelException() {
        super(PP_ERROR_CODE_CANCEL, "Canceled");
    }
}
