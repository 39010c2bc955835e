/*
 * Static helpers that forward a message to AdiscopeLogger at debug, warning, info or error level,
 * each under a tag built from that helper's name, plus a check of whether logging is enabled.
 */
package com.fendabex.adiscope.util;

import com.fendabex.adiscope.core.device.AdiscopeLogger;

public class OpenLogger {
    public static boolean isEnable(){
        return AdiscopeLogger.isLoggingEnabled();
    }

    public static void log(String log) {
        AdiscopeLogger.debugWithTag(AdiscopeLogger.buildTag("log"),log);
    }

    public static void logw(String log) {
        AdiscopeLogger.warnWithTag(AdiscopeLogger.buildTag("logw"),log);
    }

    public static void logi(String log) {
        AdiscopeLogger.infoWithTag(AdiscopeLogger.buildTag("logi"),log);
    }

    public static void loge(String log) {
        AdiscopeLogger.errorWithTag(AdiscopeLogger.buildTag("loge"),log);
    }
}
