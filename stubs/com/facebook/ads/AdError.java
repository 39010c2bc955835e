// Stand-in for Facebook (Meta) Audience Network: its .aar has live network code; this one serves no
// ads and makes no network requests.
package com.facebook.ads;

/**
 * An error code with its message; NO_FILL has the code of the real SDK.
 */
public class AdError {
    public static final AdError NO_FILL = new AdError(1001, "No fill");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
