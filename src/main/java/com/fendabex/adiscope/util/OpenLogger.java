package com.fendabex.adiscope.util;

import com.fendabex.adiscope.core.device.AdiscopeLogger;

/**
 * Thin facade over AdiscopeLogger. Each level logs under its own tag derived from the method name.
 */
public class OpenLogger {
    public static boolean isEnable(){
        return AdiscopeLogger.isLoggingEnabled();
    }

    public static void log(String log) {
        AdiscopeLogger.d(AdiscopeLogger.makeTag("log"),log);
    }

    public static void logw(String log) {
        AdiscopeLogger.w(AdiscopeLogger.makeTag("logw"),log);
    }

    public static void logi(String log) {
        AdiscopeLogger.i(AdiscopeLogger.makeTag("logi"),log);
    }

    public static void loge(String log) {
        AdiscopeLogger.e(AdiscopeLogger.makeTag("loge"),log);
    }
}
