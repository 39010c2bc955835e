package com.brareno;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.brareno.app.util.PPAppUtil;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.network.model.PPApiServer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK settings, built from a JSON string such as
 * {"api_server":"dev","api_server_url":"https://...","android_tstore_application_id":"..."}.
 * A key missing from the JSON is read from the application meta-data of the same name.
 */
public class PPConfig {
    private static PPLogger logger = PPLoggerFactory.getLogger(PPConfig.class);

    /** Name of a PPApiServer value, in any case: "real", "dev", "local". */
    public static final String KEY_API_SERVER = "api_server";
    /** Optional base URL that replaces the chosen server's own. */
    public static final String KEY_API_SERVER_URL = "api_server_url";
    /** ONE store application id; when set, purchases go through ONE store. */
    public static final String KEY_ONESTORE_APP_ID = "android_tstore_application_id";

    private final PPApiServer apiServer;
    private final String apiServerUrl;
    private final String onestoreAppId;

    private PPConfig(Builder builder) {
        // Each key falls back to meta-data on its own, so JSON and meta-data can be mixed.
        apiServer = toApiServer(builder.getValue(KEY_API_SERVER));
        apiServerUrl = builder.getValue(KEY_API_SERVER_URL);
        onestoreAppId = builder.getValue(KEY_ONESTORE_APP_ID);
    }

    /**
     * @return the chosen server, or null when the config names none (or an unknown one)
     */
    public PPApiServer getApiServer() {
        return apiServer;
    }

    /**
     * @return the base URL that replaces the server's own, or null
     */
    public String getApiServerUrl() {
        return apiServerUrl;
    }

    public String getOnestoreAppId() {
        return onestoreAppId;
    }

    private static PPApiServer toApiServer(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        for (PPApiServer server : PPApiServer.values()) {
            // Trimmed and case-insensitive: " Dev " picks DEV.
            if (server.name().equalsIgnoreCase(name.trim())) {
                return server;
            }
        }
        // An unknown name gives null, which setConfig treats as "keep the current server".
        logger.w("unknown %s: %s", KEY_API_SERVER, name);
        return null;
    }

    public static class Builder {
        private final Context context;
        /**
         * Starts empty, so without a JSON string every key is read from meta-data.
         */
        private JSONObject json = new JSONObject();

        public Builder(Activity activity) {
            context = activity;
        }

        public Builder setConfigJsonString(String configJsonString) {
            if (TextUtils.isEmpty(configJsonString)) {
                json = new JSONObject();
                return this;
            }
            try {
                json = new JSONObject(configJsonString);
            } catch (JSONException e) {
                logger.e("invalid config json: %s", e, configJsonString);
                // Bad JSON is logged and treated as empty, so build never throws on it; an earlier
                // string is discarded.
                json = new JSONObject();
            }
            return this;
        }

        public PPConfig build() {
            return new PPConfig(this);
        }

        private String getValue(String key) {
            // A JSON null counts as missing and falls back to meta-data; an empty string gives
            // null without that fallback. A number becomes its text: 5 gives "5".
            if (json.has(key) && !json.isNull(key)) {
                String value = json.optString(key);
                return TextUtils.isEmpty(value) ? null : value;
            }
            // Null only when the Builder got a null activity.
            if (context != null) {
                return PPAppUtil.getAppMetadata(context, key);
            }
            return null;
        }
    }
}
