package com.brareno.purchase.onestore.model;

import com.brareno.purchase.api.model.IAPRequest;
import com.brareno.purchase.model.ProductType;

/**
 * A ONE store purchase waiting for server verification. It is cached as JSON before payment and
 * gets the txid and receipt once the payment succeeds.
 */
public class OnePurchaseVerify {
    /**
     * Field names are the JSON keys, both in the local cache and in the verify request; renaming
     * them breaks both.
     */
    private String payId;
    private String inappId;
    private ProductType useType;
    private String txid;
    private String receipt;

    /**
     * The request must not be null; its pay id, product and use type are fixed here before
     * payment.
     */
    public OnePurchaseVerify(IAPRequest request) {
        this.payId = request.getPayId();
        this.inappId = request.getInappId();
        this.useType = request.getUseType();
    }

    /**
     * txid and receipt stay null until payment succeeds, so a cached entry without them has not
     * been paid.
     */
    public void setPurchaseReceipt(String txid, String receipt) {
        this.txid = txid;
        this.receipt = receipt;
    }

    public String getPayId() {
        return payId;
    }

    public String getInappId() {
        return inappId;
    }

    public ProductType getUseType() {
        return useType;
    }

    public String getTxid() {
        return txid;
    }

    public String getReceipt() {
        return receipt;
    }
}
