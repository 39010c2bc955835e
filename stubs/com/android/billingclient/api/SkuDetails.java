// Stand-in for Google Play Billing (v3 API): Maven Central serves billing only as a 4.x .aar,
// which drops the v3 members the code calls (Purchase.getSku, queryPurchases(String), SkuDetails).
package com.android.billingclient.api;

/** A product known to the stand-in store; callers only pass it on to BillingFlowParams. */
public class SkuDetails {
    final String mSku;
    final String mType;

    /**
     * Unlike the library's public constructor, which parses the store's SkuDetails JSON, this one
     * takes only the sku and type.
     */
    SkuDetails(String sku, String type) {
        mSku = sku;
        mType = type;
    }
}
