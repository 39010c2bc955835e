/*
 * Forwards two calls straight to the given Activity: invalidateOptionsMenu, which has it rebuild
 * its options menu, and dump, whose arguments pass through unchanged.
 */
package com.fendabex.adiscope.core.support.v4.app;

import android.app.Activity;

import java.io.FileDescriptor;
import java.io.PrintWriter;

class ActivityCompatHoneycomb {
    static void invalidateOptionsMenu(Activity activity) {
        activity.invalidateOptionsMenu();
    }

    static void dump(Activity activity, String prefix, FileDescriptor fd, PrintWriter writer,
            String[] args) {
        activity.dump(prefix, fd, writer, args);
    }
}
