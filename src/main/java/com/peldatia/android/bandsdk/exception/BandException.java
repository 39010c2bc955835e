/*
 * Unchecked SDK error carrying a ResultCode and an optional description. Built from a cause, it
 * keeps the default UNKNOWN_SDK_ERROR. getDescription falls back to getMessage, which is null for
 * the code-only constructors and cause.toString() for the cause constructor when the cause has no
 * message.
 */
package com.peldatia.android.bandsdk.exception;

import com.peldatia.android.bandsdk.constant.BandConstants;

public class BandException extends RuntimeException {
    private BandConstants.ResultCode resultCode = BandConstants.ResultCode.UNKNOWN_SDK_ERROR;
    private String description = null;

    public BandException(BandConstants.ResultCode resultCode) {
        this.resultCode = resultCode;
    }

    public BandException(BandConstants.ResultCode resultCode, String description) {
        this(resultCode);
        this.description = description;
    }

    public BandException(Throwable cause) {
        super(cause);
        this.description = cause.getMessage();
    }

    public String getDescription() {
        if (description != null) {
            return description;
        }
        return getMessage();
    }

    public BandConstants.ResultCode getResultCode() {
        return resultCode;
    }
}
