// Stand-in for the AppLovin SDK's JSON helpers (obfuscated name; not served by any registry).
package com.applovin.b.e.g;

import com.applovin.b.e.w;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class k {
    public static void a(JSONObject json, String key, Object value, w sdk) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            sdk.u().b("JsonUtils", "Failed to put " + key, e);
        }
    }

    public static JSONArray b(JSONObject json, String key, JSONArray defaultValue, w sdk) {
        JSONArray value = json.optJSONArray(key);
        return value != null ? value : defaultValue;
    }

    /** Whether the array holds the string. */
    public static boolean a(String value, JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            if (array.opt(i) != null && array.opt(i).toString().equals(value)) return true;
        }
        return false;
    }
}
