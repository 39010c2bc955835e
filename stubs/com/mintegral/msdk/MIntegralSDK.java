// Stand-in for the Mintegral (Mobvista) ad SDK entry point: it only keeps the configuration it is
// initialized with; no network traffic.
package com.mintegral.msdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MIntegralSDK {
    private static final String APP_ID = "app_id";
    private static final String APP_KEY = "app_key";

    private final Map<String, Integer> mPrivateInfoTypes = new HashMap<>();
    private Map<String, String> mConfig;

    public Map<String, String> getMTGConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put(APP_ID, appId);
        map.put(APP_KEY, appKey);
        return map;
    }

    public void setUserPrivateInfoType(Context context, String key, int status) {
        mPrivateInfoTypes.put(key, status);
    }

    public void init(Map<String, String> config, Context context) {
        mConfig = config;
        com.mintegral.msdk.base.controller.a_2.b().a(context);
    }
}
