package com.brareno.purchase;

import android.app.Activity;
import android.text.TextUtils;

import com.brareno.base.callback.PPCallback;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.purchase.api.model.IAPResult;
import com.brareno.purchase.exception.PPPurchaseException;
import com.brareno.purchase.exception.model.PayErrorCode;
import com.brareno.purchase.google.PPPurchaseStoreGoogle;
import com.brareno.purchase.internal.PPPurchaseStore;
import com.brareno.purchase.model.PPStore;
import com.brareno.purchase.onestore.PPPurchaseStoreOnestore;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * In-app purchase component (PPSdk.Purchase()). Each call goes to the ONE store implementation
 * when PPPurchaseConfig holds a ONE store app id, otherwise to Google Play.
 */
public class PPPurchase {
    private static final PPLogger logger = PPLoggerFactory.getLogger(PPPurchase.class);

    public static class Factory {
        /**
         * volatile makes the double-checked locking publish a fully built instance.
         */
        private static volatile PPPurchase instance;

        public static PPPurchase getInstance() {
            if (instance == null) {
                synchronized (PPPurchase.class) {
                    if (instance == null) {
                        instance = new PPPurchase();
                    }
                }
            }
            return instance;
        }
    }

    private PPPurchaseStore<?> mGoogle;
    private PPPurchaseStore<?> mOnestore;

    private PPPurchase() {
    }

    /**
     * Synchronized so concurrent callers share one instance per store. The store is chosen anew on
     * every call, so a config change switches later calls; each store object is kept once made.
     */
    private synchronized PPPurchaseStore<?> getStore() {
        if (PPPurchaseConfig.getStore() == PPStore.TSTORE) {
            if (mOnestore == null) {
                mOnestore = new PPPurchaseStoreOnestore();
            }
            return mOnestore;
        }
        if (mGoogle == null) {
            mGoogle = new PPPurchaseStoreGoogle();
        }
        return mGoogle;
    }

    /**
     * Buys a product. The callback gets the verified result; the game delivers the item and then
     * calls finishPurchase with that result.
     *
     * @param inAppId     product id in the store
     * @param isFirstPay  not sent: the stores' payload request takes only the product id and the
     *                    user payload
     * @param userPayload game data the server keeps with the purchase
     */
    public void purchase(Activity activity, String inAppId, boolean isFirstPay, String userPayload, PPCallback<IAPResult> callback) {
        getStore().purchase(activity, inAppId, userPayload, callback);
    }

    /**
     * Same as the other purchase; ci and ciIssueDate (identity certification) are not sent either,
     * for the same reason as isFirstPay.
     */
    public void purchase(Activity activity, String inAppId, boolean isFirstPay, String userPayload, String ci, String ciIssueDate, PPCallback<IAPResult> callback) {
        getStore().purchase(activity, inAppId, userPayload, callback);
    }

    /**
     * Finishes a delivered purchase. The json is the purchase result the game got (its "pay_id",
     * either at the top level or inside "value"); without a pay id the call fails with
     * API_ERR_PAY_INVALID_PAY_ID.
     */
    public void finishPurchase(Activity activity, String json, PPCallback<Boolean> callback) {
        final PPPurchaseStore<?> store = getStore();
        final String payId = getPayId(json);
        if (TextUtils.isEmpty(payId)) {
            logger.w("finishPurchase, no pay id in %s", json);
            // Fails through the callback rather than by throwing, tagged with the store that would
            // have handled it.
            callback.onFail(new PPPurchaseException(store.getStore(), PayErrorCode.API_ERR_PAY_INVALID_PAY_ID.code));
            return;
        }
        store.finishPurchase(activity, payId, callback);
    }

    /**
     * Verifies the purchases that were paid but not finished; the callback gets the ones that
     * passed verification.
     */
    public void retryUnfinishedPurchase(Activity activity, PPCallback<List<IAPResult>> callback) {
        getStore().retryUnfinishedPurchase(activity, callback);
    }

    /**
     * Returns null for empty input, text that is not JSON, or JSON without a pay id.
     */
    private static String getPayId(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            // The top level wins when it has pay_id, even a null one; otherwise the value object
            // is searched. For example, {"value":{"pay_id":"p1"}} gives p1.
            if (!object.has("pay_id") && object.optJSONObject("value") != null) {
                object = object.optJSONObject("value");
            }
            // isNull covers both a missing key and JSON null, since optString would turn JSON null
            // into the text null; a numeric id comes back as text, 12 giving "12".
            return object.isNull("pay_id") ? null : object.optString("pay_id");
        } catch (JSONException e) {
            return null;
        }
    }
}
