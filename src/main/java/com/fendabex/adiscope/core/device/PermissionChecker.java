/*
 * Reports whether all the given permissions are granted. It returns true below API 23 or when the
 * array is empty.
 */
package com.fendabex.adiscope.core.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionChecker {

    public static boolean hasPermissions(Context context, String[] neededPermissions) {
        // Below API 23 permissions are granted at install time, so no check runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : neededPermissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        return true;
    }
}
