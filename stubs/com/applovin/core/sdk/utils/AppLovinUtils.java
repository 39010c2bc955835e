// Stand-in for the AppLovin SDK's utilities (not served by any registry).
package com.applovin.core.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;

public class AppLovinUtils {
    /** Whether the device runs in the platform's test harness mode. */
    public static boolean isTestEnvironment(Context context) {
        return ActivityManager.isRunningInTestHarness();
    }
}
