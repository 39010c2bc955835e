package com.brareno.purchase.google.model;

import org.json.JSONException;

/**
 * A Google Play purchase together with the sku type (BillingClient.SkuType.INAPP or SUBS) it was
 * queried or bought with.
 */
public class Purchase extends com.android.billingclient.api.Purchase {
    /**
     * The sku type is not part of the purchase JSON, so it is kept beside it for consuming or
     * acknowledging later.
     */
    private final String mSkuType;

    public Purchase(String jsonPurchaseInfo, String signature, String skuType) throws JSONException {
        // The billing library parses the purchase JSON here; malformed JSON throws JSONException
        // before the sku type is set.
        super(jsonPurchaseInfo, signature);
        mSkuType = skuType;
    }

    public String getSkuType() {
        return mSkuType;
    }
}
