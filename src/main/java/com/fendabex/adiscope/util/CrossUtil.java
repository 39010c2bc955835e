/*
 * Static shortcuts that read the media id and whether an activity is present from the AdiscopeSdk
 * singleton instance.
 */
package com.fendabex.adiscope.util;

import com.fendabex.adiscope.core.AdiscopeSdk;

public class CrossUtil {

    public static String getAdiscopeMediaId() {
        return AdiscopeSdk.getInstance().getMediaId();
    }

    public static boolean AdiscopeInstanceValid() {
        return AdiscopeSdk.getInstance().hasActivity();
    }
}
