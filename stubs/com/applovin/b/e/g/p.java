// Stand-in for the AppLovin SDK's string helpers (obfuscated name; not served by any registry).
package com.applovin.b.e.g;

import android.text.TextUtils;

public class p {
    /** Whether the string holds text. */
    public static boolean b(String value) {
        return !TextUtils.isEmpty(value);
    }
}
