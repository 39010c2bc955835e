package com.brareno.app;

import android.content.Context;
import android.text.TextUtils;

import com.brareno.app.util.PPAppUtil;
import com.brareno.base.PPBase;

/**
 * Identity of the host app on the API server. Read from the host app's string resources
 * pp_app_id and pp_app_key, or else from the manifest meta-data of the same names.
 */
public class PPApp {
    private static final String KEY_APP_ID = "pp_app_id";
    private static final String KEY_APP_KEY = "pp_app_key";

    /**
     * No lock: two threads may both read the source once and store the same value.
     */
    private static volatile String appId;
    private static volatile String appKey;

    public static String getAppId() {
        // A null result is not kept, so a missing value is looked up again on every call.
        if (appId == null) {
            appId = read(KEY_APP_ID);
        }
        return appId;
    }

    public static String getAppKey() {
        if (appKey == null) {
            appKey = read(KEY_APP_KEY);
        }
        return appKey;
    }

    /**
     * Null while the SDK has no context or neither source has the name; the next call tries again.
     */
    private static String read(String name) {
        Context context = PPBase.Factory.getInstance().getAppContext();
        if (context == null) {
            return null;
        }
        // The string resource wins over meta-data of the same name.
        String value = PPAppUtil.getString(context, name);
        if (TextUtils.isEmpty(value)) {
            value = PPAppUtil.getAppMetadata(context, name);
        }
        return TextUtils.isEmpty(value) ? null : value;
    }
}
