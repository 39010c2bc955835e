// Stand-in for the Mintegral SDK's database (obfuscated name; not served by any registry): one per
// process, kept in memory.
package com.mintegral.msdk.base.db;

import android.content.Context;

import com.mintegral.msdk.base.entity.e;

import java.util.HashMap;
import java.util.Map;

public class f {
    private static f instance;
    final Map<String, e> frequencies = new HashMap<>();

    public static synchronized f a(Context context) {
        if (instance == null) instance = new f();
        return instance;
    }
}
