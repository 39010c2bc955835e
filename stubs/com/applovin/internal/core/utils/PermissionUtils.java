// Stand-in for the AppLovin SDK's permission check (not served by any registry).
package com.applovin.internal.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {
    /** Whether the app has been granted the permission. */
    public static boolean hasPermission(String permission, Context context) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
