// Stand-in for the AppLovin SDK's JSON readers (not served by any registry).
package com.applovin.internal.core.utils;

import com.applovin.internal.core.CoreSdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class JsonUtils {
    public static String getString(JSONObject json, String key, String defaultValue, CoreSdk sdk) {
        return json.has(key) ? json.optString(key) : defaultValue;
    }

    /** The strings of the array under the key, or the default when there is none. */
    public static List<String> getList(JSONObject json, String key, List<String> defaultValue, CoreSdk sdk) {
        JSONArray array = json.optJSONArray(key);
        if (array == null) return defaultValue;
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.optString(i));
        return list;
    }
}
