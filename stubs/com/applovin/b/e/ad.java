// Stand-in for the AppLovin SDK's logger (obfuscated name; not served by any registry): writes to the
// Android log under the caller's tag.
package com.applovin.b.e;

import android.util.Log;

public class ad {
    public void b(String tag, String message) {
        Log.d(tag, message);
    }

    public void b(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }

    public void c(String tag, String message) {
        Log.i(tag, message);
    }

    public void d(String tag, String message) {
        Log.w(tag, message);
    }

    public void e(String tag, String message) {
        Log.e(tag, message);
    }
}
