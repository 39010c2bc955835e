// Stand-in for the Mintegral SDK's controller (obfuscated name; not served by any registry): holds the
// context that the SDK is initialized with.
package com.mintegral.msdk.base.controller;

import android.content.Context;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();
    private Context context;

    public static a_2 b() {
        return INSTANCE;
    }

    public Context c() {
        return context;
    }

    public void a(Context context) {
        this.context = context.getApplicationContext();
    }
}
