/*
 * Google Play billing failure codes from 20040 to 20045, each held as a fixed string in code for
 * use as a purchase result code.
 */
package com.brareno.purchase.google.model;

/**
 * Google Play billing failures, mapped from BillingClient response codes.
 */
public enum GoogleErrorCode {
    API_ERR_PAY_GOOGLE_ITEM_UNAVAILABLE("20040"),
    API_ERR_PAY_GOOGLE_UNKNOWN("20041"),
    API_ERR_PAY_GOOGLE_NOT_SUPPORTED("20042"),
    API_ERR_PAY_GOOGLE_DEVELOPER("20043"),
    API_ERR_PAY_GOOGLE_ERROR("20044"),
    API_ERR_PAY_GOOGLE_ITEM_NOT_OWNED("20045");

    public String code;

    GoogleErrorCode(String code) {
        this.code = code;
    }
}
