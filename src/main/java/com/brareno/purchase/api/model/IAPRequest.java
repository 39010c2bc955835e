package com.brareno.purchase.api.model;

import com.brareno.purchase.model.ProductType;

import java.io.Serializable;

/**
 * A purchase prepared by the server before payment: the pay id that identifies it, the store
 * product id and the developer payload the store carries with the payment.
 */
public class IAPRequest implements Serializable {
    private String payId;
    private String inappId;
    private String payload;
    private ProductType useType;

    public String getPayId() {
        return payId;
    }

    public String getInappId() {
        return inappId;
    }

    public String getPayload() {
        return payload;
    }

    public ProductType getUseType() {
        return useType;
    }

    @Override
    public String toString() {
        // The payload is left out of the text.
        return "IAPRequest{payId=" + payId + ", inappId=" + inappId + ", useType=" + useType + "}";
    }
}
