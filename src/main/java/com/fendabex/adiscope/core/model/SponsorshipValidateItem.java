/*
 * Reports whether a sponsorship item passed validation, with a numeric error code and a text
 * reason.
 */
package com.fendabex.adiscope.core.model;

public class SponsorshipValidateItem {
    /**
     * Codes 1001 through 1006 that getErrorCode can be compared against; the class itself only
     * stores and returns the code.
     */
    public static final int ERROR_ITEM_NOT_FOUND = 1001;
    public static final int ERROR_ITEM_NOT_ACTIVE = 1002;
    public static final int ERROR_NOT_VALID_PERIOD = 1003;
    public static final int ERROR_TOTAL_ITEMS_EXHAUSTED = 1004;
    public static final int ERROR_TODAY_ITEMS_EXHAUSTED = 1005;
    public static final int ERROR_ALREADY_PARTICIPATED = 1006;

    /**
     * Package-private, so classes in this package can assign them directly.
     */
    boolean valid;
    int errorCode;
    String errorReason;

    public boolean isValid() {
        return valid;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorReason() {
        return errorReason;
    }

    @Override
    public String toString() {
        return "SponsorshipValidateItem{" +
                "valid=" + valid +
                ", errorCode=" + errorCode +
                ", errorReason='" + errorReason + '\'' +
                '}';
    }
}
