package com.brareno.base.exception;

import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * Base error of the SDK. The error code names the category (for example 200 network, 300 API);
 * subclasses add their own fields to getErrorValue.
 */
public class PPException extends Exception implements Serializable {

    private final int mErrorCode;

    /**
     * -1 is the code for an unspecified error; PPTask uses it for unexpected exceptions.
     */
    public PPException() {
        this(-1);
    }

    public PPException(int errorCode) {
        super();
        mErrorCode = errorCode;
    }

    public PPException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public PPException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        mErrorCode = errorCode;
    }

    /**
     * The error as JSON, for example {"error_code":300,"error_message":null}. Each call returns a
     * new object, so subclasses may add to it.
     */
    public JsonObject getErrorValue() {
        JsonObject e = new JsonObject();
        e.addProperty("error_code", mErrorCode);
        // A null message becomes JSON null, not the string "null".
        e.addProperty("error_message", getMessage());
        return e;
    }
}
