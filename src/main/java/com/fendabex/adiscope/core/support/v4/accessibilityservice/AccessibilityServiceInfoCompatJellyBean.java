/*
 * Looks up an accessibility service's description by calling
 * AccessibilityServiceInfo.loadDescription directly, passing the PackageManager through and
 * returning its result.
 */
package com.fendabex.adiscope.core.support.v4.accessibilityservice;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.pm.PackageManager;

/*
 * Jellybean implementation of {@link AccessibilityServiceInfo}.
 */
class AccessibilityServiceInfoCompatJellyBean {
    public static String loadDescription(AccessibilityServiceInfo info, PackageManager pm) {
        return info.loadDescription(pm);
    }
}
