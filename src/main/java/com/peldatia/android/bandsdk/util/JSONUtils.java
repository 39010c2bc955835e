/*
 * Thin wrappers over org.json reads and writes that turn the checked JSONException into
 * BandException, which callers need not declare. Each getter has a variant with a default value.
 * That variant checks has() first and only then calls the throwing getter.
 */
package com.peldatia.android.bandsdk.util;

import com.peldatia.android.bandsdk.exception.BandException;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {
    private JSONUtils() {
        // 사용금지
    }

    public static boolean getBoolean(JSONObject jsonObject, String key) {
        try {
            return jsonObject.getBoolean(key);
        } catch (JSONException e) {
            throw new BandException(e);
        }
    }

    public static boolean getBoolean(JSONObject jsonObject, String key, boolean defaultValue) {
        // The default applies only when the key is absent; a present key whose value cannot be
        // read as a boolean still throws BandException.
        if (jsonObject.has(key)) {
            return getBoolean(jsonObject, key);
        }
        return defaultValue;
    }

    public static int getInt(JSONObject jsonObject, String key) {
        try {
            return jsonObject.getInt(key);
        } catch (JSONException e) {
            throw new BandException(e);
        }
    }

    public static int getInt(JSONObject jsonObject, String key, int defaultValue) {
        if (jsonObject.has(key)) {
            return getInt(jsonObject, key);
        }
        return defaultValue;
    }

    public static JSONObject getJSONObject(JSONObject jsonObject, String key) {
        try {
            return jsonObject.getJSONObject(key);
        } catch (JSONException e) {
            throw new BandException(e);
        }
    }

    public static JSONObject getJSONObject(JSONObject jsonObject, String key, JSONObject defaultValue) {
        if (jsonObject.has(key)) {
            return getJSONObject(jsonObject, key);
        }
        return defaultValue;
    }

    public static JSONObject getJSONObjectInstance(String json) {
        try {
            // Malformed JSON text surfaces as BandException rather than JSONException.
            return new JSONObject(json);
        } catch (JSONException e) {
            throw new BandException(e);
        }
    }

    public static String getString(JSONObject jsonObject, String key) {
        try {
            return jsonObject.getString(key);
        } catch (JSONException e) {
            throw new BandException(e);
        }
    }

    public static String getString(JSONObject jsonObject, String key, String defaultValue) {
        // The default is only returned, never stored in the object.
        if (jsonObject.has(key)) {
            return getString(jsonObject, key);
        }
        return defaultValue;
    }

    public static void putObj(JSONObject json, String key, Object value) {
        // A null target fails at once with IllegalArgumentException instead of a
        // NullPointerException from put.
        if (json == null) {
            throw new IllegalArgumentException("json object is null");
        }

        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new BandException(e);
        }
    }
}
