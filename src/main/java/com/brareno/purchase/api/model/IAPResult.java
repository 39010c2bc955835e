package com.brareno.purchase.api.model;

import android.text.TextUtils;

import com.brareno.purchase.model.ProductType;

import java.io.Serializable;

/**
 * The server's verification result for one purchase. A result counts only when it is not an
 * error and the server marked it verified; PPPurchaseStore.verify checks this before the result
 * reaches the caller.
 */
public class IAPResult implements Serializable {
    private String payId;
    private String inappId;
    private ProductType useType;
    private String googlePurchaseToken;
    private boolean verified;
    private String errorCode;
    private String errorMessage;

    public String getPayId() {
        return payId;
    }

    public String getInappId() {
        return inappId;
    }

    public ProductType getUseType() {
        return useType;
    }

    public String getGooglePurchaseToken() {
        return googlePurchaseToken;
    }

    /**
     * A missing "verified" value reads as false.
     */
    public boolean isVerified() {
        return verified;
    }

    /**
     * True when the server reported an error for this purchase instead of a verification outcome.
     */
    public boolean isError() {
        // Only the presence of a code is checked; its value is not examined.
        return !TextUtils.isEmpty(errorCode);
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        // The purchase token and error message are left out of the text.
        return "IAPResult{payId=" + payId + ", inappId=" + inappId + ", verified=" + verified + ", errorCode=" + errorCode + "}";
    }
}
