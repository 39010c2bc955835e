package com.brareno.base.exception;

/**
 * Unchecked: thrown when the SDK is used before it is set up, or a required setting is missing.
 */
public class PPInitException extends RuntimeException {

    /**
     * Unchecked, so callers are not forced to catch it. This is the default message for the
     * uninitialized case.
     */
    public PPInitException() {
        super("PP SDK is not initialized");
    }

    public PPInitException(String message) {
        super(message);
    }
}
