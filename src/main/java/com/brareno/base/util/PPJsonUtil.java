package com.brareno.base.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;

import java.util.LinkedHashMap;
import java.util.Map;

public class PPJsonUtil {
    private static final PPLogger logger = PPLoggerFactory.getLogger(PPJsonUtil.class);

    // Whole numbers stay Long (1, not 1.0), so they go out as request parameters unchanged.
    private static final Gson gson = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .create();

    /**
     * Converts a JSON object string to a map in key order; nested objects become maps and arrays
     * lists. A null, empty or invalid string gives an empty map.
     */
    public static Map<String, Object> convertJSONString(String json) {
        Map<String, Object> map = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                // The anonymous TypeToken keeps the LinkedHashMap type at runtime, so keys keep
                // document order. A top-level array or scalar throws here and ends as an empty
                // map.
                map = gson.fromJson(json, new TypeToken<LinkedHashMap<String, Object>>() {}.getType());
            } catch (Exception e) {
                logger.w("convertJSONString failed: %s", e, json);
            }
        }
        // Never null, so callers can read keys without a null check.
        return (map != null) ? map : new LinkedHashMap<String, Object>();
    }
}
