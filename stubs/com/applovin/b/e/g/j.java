// Stand-in for the AppLovin SDK's request helpers (obfuscated name; not served by any registry): the
// endpoint URLs come from the settings "api_url" and "backup_api_url" that the SDK's server sends.
package com.applovin.b.e.g;

import com.applovin.b.e.w;

import java.util.HashMap;
import java.util.Map;

public class j {
    /** Reports a failed request. */
    public static void a(int errorCode, w sdk) {
        sdk.u().e("RequestUtils", "Request failed with error code " + errorCode);
    }

    /** The URL of the endpoint. */
    public static String a(String endpoint, w sdk) {
        return sdk.a(new com.applovin.b.e.c.b<>("api_url", "")) + endpoint;
    }

    /** The backup URL of the endpoint. */
    public static String b(String endpoint, w sdk) {
        return sdk.a(new com.applovin.b.e.c.b<>("backup_api_url", "")) + endpoint;
    }

    /** The query parameters every request carries. */
    public static Map<String, String> e(w sdk) {
        Map<String, String> params = new HashMap<>();
        params.put("package_name", sdk.E().getPackageName());
        params.put("platform", "android");
        return params;
    }
}
