/*
 * Two private static helpers: one asks the NetworkClient singleton whether its base URL is the
 * live server, and the other flushes the AnalyticsReporter and returns false if that flush throws.
 */
package com.fendabex.adiscope.core.network;

import com.fendabex.adiscope.core.analytics.AnalyticsReporter;

public class AdiscopeUtils {

    private static boolean isLiveServer() {
        return NetworkClient.getInstance().isLiveServer();
    }

    private static boolean sendAnalyticsLog() {
        try {
            AnalyticsReporter.getInstance().flush();
            return true;
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
