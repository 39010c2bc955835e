// Stand-in for the Mintegral SDK's logger (obfuscated name; not served by any registry).
package com.mintegral.msdk.base.utils;

import android.util.Log;

public class f {
    public static void a(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
