// Stand-in for the AppLovin SDK's settings (not served by any registry): the values its server sent.
package com.applovin.impl.sdk;

import org.json.JSONObject;

public class SdkSettings {
    private final JSONObject values;

    public SdkSettings(JSONObject values) {
        this.values = values;
    }

    /** The value of the setting, or null when none was sent. */
    public String get(String key) {
        return values.has(key) ? values.optString(key) : null;
    }
}
