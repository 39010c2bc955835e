/*
 * Marks a request that did not finish in time with error code 500, optionally keeping its cause.
 */
package com.brareno.base.exception;

/**
 * A request did not finish in time.
 */
public class PPTimeoutException extends PPException {
    private static final int PP_ERROR_CODE_TIMEOUT = 500;

    public PPTimeoutException() {
        super(PP_ERROR_CODE_TIMEOUT, "Timeout");
    }

    public PPTimeoutException(Throwable cause) {
        super(PP_ERROR_CODE_TIMEOUT, "Timeout", cause);
    }
}
