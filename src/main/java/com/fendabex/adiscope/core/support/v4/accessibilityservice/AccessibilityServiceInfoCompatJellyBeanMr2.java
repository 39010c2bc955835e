/*
 * Returns an accessibility service's capability flags by calling
 * AccessibilityServiceInfo.getCapabilities directly, with no checks or fallback.
 */
package com.fendabex.adiscope.core.support.v4.accessibilityservice;

import android.accessibilityservice.AccessibilityServiceInfo;

/*
 * Jelly Bean MR2 implementation of AccessibilityServiceInfo.
 */
class AccessibilityServiceInfoCompatJellyBeanMr2 {
    public static int getCapabilities(AccessibilityServiceInfo info) {
        return info.getCapabilities();
    }
}
