/*
 * Describes a purchase failure as a PPException under category 400. It keeps the store, the result
 * code, the product type, the product id and the message. getErrorValue adds these fields to the
 * parent's error JSON, under snake_case keys, so they can be reported. The getters return the
 * stored values as given.
 */
package com.brareno.purchase.exception;

import com.google.gson.JsonObject;
import com.brareno.base.exception.PPException;
import com.brareno.purchase.model.PPStore;
import com.brareno.purchase.model.ProductType;

import java.io.Serializable;

/**
 * Purchase failure reported by a store or by the SDK's own checks, with the store's or the SDK's
 * result code (see PayErrorCode and GoogleErrorCode).
 */
public class PPPurchaseException extends PPException implements Serializable {
    /**
     * Category code passed to PPException for every purchase error.
     */
    private static final int PP_ERROR_CODE_PURCHASE = 400;

    private PPStore mStore;
    private String mResultCode;
    private ProductType mProductType;
    private String mInappId;
    private String mResultMsg;

    public PPPurchaseException(PPStore store, String resultCode) {
        // Used when only the store and code are known, so the product type, id and message stay
        // null.
        this(store, resultCode, null, null, null);
    }

    public PPPurchaseException(PPStore store, String resultCode, ProductType productType, String inappId, String resultMsg) {
        // The message is also passed up as the PPException message, so it may be null here.
        super(PP_ERROR_CODE_PURCHASE, resultMsg);
        mStore = store;
        mResultCode = resultCode;
        mProductType = productType;
        mInappId = inappId;
        mResultMsg = resultMsg;
    }

    @Override
    public JsonObject getErrorValue() {
        JsonObject e = super.getErrorValue();
        // A null store or product type is written as a JSON null through Gson rather than
        // dereferenced.
        e.addProperty("store", mStore == null ? null : mStore.name());
        e.addProperty("result_code", mResultCode);
        e.addProperty("result_msg", mResultMsg);
        e.addProperty("product_type", mProductType == null ? null : mProductType.name());
        e.addProperty("inapp_id", mInappId);
        return e;
    }

    public PPStore getStore() {
        return mStore;
    }

    public String getResultCode() {
        return mResultCode;
    }

    public ProductType getProductType() {
        return mProductType;
    }

    public String getInappId() {
        return mInappId;
    }

    public String getResultMsg() {
        return mResultMsg;
    }
}
