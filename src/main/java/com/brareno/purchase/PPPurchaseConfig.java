package com.brareno.purchase;

import android.text.TextUtils;

import com.brareno.purchase.model.PPStore;

/**
 * Purchase settings taken from the SDK config. PPConfig calls setOnestoreAppId with the value of
 * "android_tstore_application_id"; when it is set, purchases go through ONE store, otherwise
 * through Google Play.
 */
public class PPPurchaseConfig {
    public static final String KEY_ONESTORE_APP_ID = "android_tstore_application_id";

    /**
     * volatile, so a value set on one thread is seen by purchase calls on others.
     */
    private static volatile String sOnestoreAppId;

    public static void setOnestoreAppId(String onestoreAppId) {
        sOnestoreAppId = onestoreAppId;
    }

    public static String getOnestoreAppId() {
        return sOnestoreAppId;
    }

    public static PPStore getStore() {
        // Checked on every call: null or empty selects Google Play, any other value ONE store.
        return TextUtils.isEmpty(sOnestoreAppId) ? PPStore.GOOGLEPLAY : PPStore.TSTORE;
    }
}
