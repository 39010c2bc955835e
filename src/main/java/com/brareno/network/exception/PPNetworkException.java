/*
 * Represents an HTTP failure, either as a status code with its error body stream or as a wrapped
 * throwable, always under base request code 200. getErrorValue adds the error body as text to the
 * base JSON when a stream was kept.
 */
package com.brareno.network.exception;

import com.google.gson.JsonObject;
import com.brareno.base.exception.PPException;
import com.brareno.base.util.PPStreamUtil;

import java.io.InputStream;
import java.io.Serializable;

public class PPNetworkException extends PPException implements Serializable {
    private static final int PP_ERROR_CODE_REQUEST = 200;
    private int mResponseCode;
    private InputStream mErrorStream;

    public PPNetworkException(int responseCode, InputStream errorStream) {
        super(PP_ERROR_CODE_REQUEST, "Http Request Error");
        mResponseCode = responseCode;
        mErrorStream = errorStream;
    }

    public PPNetworkException(Throwable e) {
        // This path leaves the response code at 0 and the stream null, so getErrorValue adds no
        // response_message.
        super(PP_ERROR_CODE_REQUEST, e.getMessage(), e);
    }

    @Override
    public JsonObject getErrorValue() {
        JsonObject e = super.getErrorValue();
        InputStream errorStream = getErrorStream();
        if (errorStream != null) {
            // A read failure is swallowed, so the base error value is still returned, only without
            // response_message.
            try {
                e.addProperty("response_message", PPStreamUtil.readStreamToString(errorStream));
            } catch (Exception ignore) {
            }
        }
        return e;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public InputStream getErrorStream() {
        return mErrorStream;
    }
}
