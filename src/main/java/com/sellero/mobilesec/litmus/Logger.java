package com.sellero.mobilesec.litmus;

import android.content.Context;
import android.util.Log;

import java.util.List;

// Detection codes: 1 root/hook, 2 cheat app, 3 emulator, 4 root process of this app, 5 tampered
// system, 6/7 process rules. Bit n of LitmusBand.setFuncLogOpt enables code n (all until set).
final class Logger
{
    private static final String TAG = "Litmus";
    /**
     * -1 sets all 64 bits, so every code logs until setFuncLogOpt runs. volatile makes a new mask
     * visible to other threads.
     */
    static volatile long options = -1L;

    static void Logging(final Context context, final int code) {
        Logging(context, code, null, null, null);
    }

    static void Logging(final Context context, final int code, final List names, final List packages, final List hashes) {
        // A code outside 0..63 would wrap in the shift (1L << 64 equals 1), so it is dropped
        // before the shift.
        if (code < 0 || code > 63 || (options & (1L << code)) == 0) {
            return;
        }
        final StringBuilder sb = new StringBuilder("detected code ").append(code);
        if (context != null) {
            sb.append(" in ").append(context.getPackageName());
        }
        if (names != null) {
            // packages and hashes are printed only when names is non-null. A null list prints as
            // "null".
            sb.append(" apps=").append(names).append(" packages=").append(packages).append(" hashes=").append(hashes);
        }
        // Logged at warning level under the tag "Litmus".
        Log.w(TAG, sb.toString());
    }
}
