// Stand-in for Google Play Billing (v3 API): Maven Central serves billing only as a 4.x .aar,
// which drops the v3 members the code calls (Purchase.getSku, queryPurchases(String), SkuDetails).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A billing client that talks to no store. It answers as a store where nothing is bought, and
 * every purchase flow ends as if the user cancelled (USER_CANCELED), unless a test has queued
 * another result with {@link #queuePurchaseResult}. Purchases delivered as OK stay owned (listed by
 * {@link #queryPurchases}) until they are consumed; like the queue, this is kept for the process.
 * Asynchronous answers are posted to the main looper, as the real client delivers them on the UI
 * thread.
 */
public class BillingClient {

    /** Product types (v3 "sku types"). */
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** Response codes, with the values of the real library. */
    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public static class Builder {
        private PurchasesUpdatedListener mListener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * This does nothing in the stub, while the real v3 build() throws unless it was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * A null listener is accepted here, unlike the real library, which throws.
         */
        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    /** A purchase with what goes with it: the queued response code, or the owned sku type. */
    private static class Entry {
        final Object key;
        Purchase purchase;

        Entry(Object key, Purchase purchase) {
            this.key = key;
            this.purchase = purchase;
        }
    }

    /** Results queued by tests for the next purchase flows, oldest first (key: response code). */
    private static final LinkedList<Entry> sQueuedResults = new LinkedList<>();
    /** What the stand-in store holds as bought (key: sku type). */
    private static final List<Entry> sOwned = new ArrayList<>();

    private final PurchasesUpdatedListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mReady;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    /**
     * The context is ignored here, while the real client uses it to bind the Play Store service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Test only: queues the result of the next purchase flow. A purchase given with OK is handed to
     * the PurchasesUpdatedListener and stays owned until consumed; null gives a null purchase list.
     */
    public static void queuePurchaseResult(int responseCode, Purchase purchase) {
        synchronized (sQueuedResults) {
            sQueuedResults.add(new Entry(responseCode, purchase));
        }
    }

    public boolean isReady() {
        return mReady;
    }

    public void startConnection(final BillingClientStateListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Setup always succeeds here, while the real client can also report
                // BILLING_UNAVAILABLE.
                mReady = true;
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        mReady = false;
    }

    public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
        if (!mReady) {
            return disconnected();
        }
        if (params.mSkuDetails == null) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "SkuDetails must be set.");
        }
        Entry queued;
        synchronized (sQueuedResults) {
            queued = sQueuedResults.poll();
        }
        final BillingResult result = queued == null
                ? new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled.")
                : new BillingResult((Integer) queued.key, "");
        final Purchase purchase = queued == null ? null : queued.purchase;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<Purchase> purchases = null;
                if (purchase != null) {
                    purchases = new ArrayList<>();
                    purchases.add(purchase);
                    if (result.getResponseCode() == BillingResponseCode.OK) {
                        synchronized (sOwned) {
                            sOwned.add(new Entry(params.mSkuDetails.mType, purchase));
                        }
                    }
                }
                if (mListener != null) {
                    mListener.onPurchasesUpdated(result, purchases);
                }
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /** Every sku asked for is known to the stand-in store. */
    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final List<SkuDetails> details = new ArrayList<>();
                if (!mReady) {
                    listener.onSkuDetailsResponse(disconnected(), details);
                    return;
                }
                for (String sku : params.mSkus) {
                    details.add(new SkuDetails(sku, params.mType));
                }
                listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
            }
        });
    }

    public void acknowledgePurchase(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(acknowledge(params.mPurchaseToken));
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(consume(params.mPurchaseToken), params.mPurchaseToken);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!mReady) {
            return new Purchase.PurchasesResult(disconnected(), null);
        }
        final List<Purchase> purchases = new ArrayList<>();
        synchronized (sOwned) {
            for (Entry owned : sOwned) {
                if (owned.key.equals(skuType)) {
                    purchases.add(owned.purchase);
                }
            }
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), purchases);
    }

    // --------------------------------------------------------------- private

    private BillingResult acknowledge(String token) {
        if (!mReady) {
            return disconnected();
        }
        synchronized (sOwned) {
            for (Entry owned : sOwned) {
                final Purchase purchase = owned.purchase;
                if (purchase.getPurchaseToken().equals(token)) {
                    try {
                        owned.purchase = new Purchase(new org.json.JSONObject(purchase.getOriginalJson())
                                .put("acknowledged", true).toString(), purchase.getSignature());
                    } catch (org.json.JSONException e) {
                        return new BillingResult(BillingResponseCode.ERROR, e.getMessage());
                    }
                    return new BillingResult(BillingResponseCode.OK, "");
                }
            }
        }
        return new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned.");
    }

    private BillingResult consume(String token) {
        if (!mReady) {
            return disconnected();
        }
        synchronized (sOwned) {
            for (int i = 0; i < sOwned.size(); i++) {
                if (sOwned.get(i).purchase.getPurchaseToken().equals(token)) {
                    sOwned.remove(i);
                    return new BillingResult(BillingResponseCode.OK, "");
                }
            }
        }
        return new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned.");
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
    }
}
