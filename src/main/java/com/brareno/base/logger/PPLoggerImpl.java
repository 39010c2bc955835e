/*
 * Writes tagged messages to Android's Log and drops any below a process-wide threshold, unless a
 * marker file forces every level through. Format arguments go through String.format after
 * JSONObject arguments are replaced by indented text, and a failed format falls back to the raw
 * string.
 */
package com.brareno.base.logger;

import android.os.Environment;
import android.util.Log;

import java.io.File;

import org.json.JSONObject;

public final class PPLoggerImpl implements PPLogger {
    public static void setLogLevel(int logLevel) {
        PPLoggerImpl.logLevel = logLevel;
    }

    public static boolean isLoggable(int level) {
        // Log levels rise from DEBUG to ERROR. With the default INFO threshold a debug call fails
        // (INFO <= DEBUG is false), while info, warn and error pass; the marker file overrides the
        // threshold entirely.
        return isForceDebug() || logLevel <= level;
    }

    private final String mTag;
    /**
     * Shared by every logger instance, so setLogLevel changes it for all of them at once.
     */
    private static int logLevel = Log.INFO;
    private static Boolean forceDebug = null;

    /**
     * debug 를 위한 텍스트 파일이 sdcard 에 있는지 , exist 매번 확인하지 않도록 boolean 을 캐싱한다.
     */
    private static boolean isForceDebug() {
        if (forceDebug != null) return forceDebug;
        // Any exception, such as external storage being unavailable, counts as no marker file and
        // is cached like a real answer.
        try {
            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/pp-debug");
            forceDebug = file.exists();
        } catch (Exception e) {
            forceDebug = false;
        }
        return forceDebug;
    }

    PPLoggerImpl(String tag) {
        mTag = tag;
    }

    PPLoggerImpl(Class<?> clazz) {
        // For example, the logger for PPDataCacheManager gets the tag
        // "[BrareNo]PPDataCacheManager".
        this("[BrareNo]" + clazz.getSimpleName());
    }

    @Override
    public void d(String message, Object... args) {
        if (isLoggable(Log.DEBUG)) {
            message = formatForLogging(message, args);
            Log.d(mTag, message);
        }
    }

    @Override
    public void i(String message, Object... args) {
        if (isLoggable(Log.INFO)) {
            message = formatForLogging(message, args);
            Log.i(mTag, message);
        }
    }

    @Override
    public void w(Throwable t) {
        if (isLoggable(Log.WARN)) {
            // The throwable's toString becomes the message, so the log line shows its class and
            // message above the stack trace.
            Log.w(mTag, t.toString(), t);
        }
    }

    @Override
    public void w(String message) {
        if (isLoggable(Log.WARN)) {
            Log.w(mTag, message);
        }
    }

    @Override
    public void w(String format, Object... args) {
        if (isLoggable(Log.WARN)) {
            String message = formatForLogging(format, args);
            Log.w(mTag, message);
        }
    }

    @Override
    public void w(String message, Throwable t) {
        if (isLoggable(Log.WARN)) {
            Log.w(mTag, message, t);
        }
    }

    @Override
    public void w(String format, Throwable t, Object... args) {
        if (isLoggable(Log.WARN)) {
            String message = formatForLogging(format, args);
            Log.w(mTag, message, t);
        }
    }


    @Override
    public void e(Throwable t) {
        if (isLoggable(Log.ERROR)) {
            Log.e(mTag, t.toString(), t);
        }
    }

    @Override
    public void e(String message) {
        if (isLoggable(Log.ERROR)) {
            Log.e(mTag, message);
        }
    }

    @Override
    public void e(String format, Object... args) {
        if (isLoggable(Log.ERROR)) {
            String message = formatForLogging(format, args);
            Log.e(mTag, message);
        }
    }

    @Override
    public void e(String message, Throwable t) {
        if (isLoggable(Log.ERROR)) {
            Log.e(mTag, message, t);
        }
    }

    @Override
    public void e(String format, Throwable t, Object... args) {
        if (isLoggable(Log.ERROR)) {
            String message = formatForLogging(format, args);
            Log.e(mTag, message, t);
        }
    }

    private String formatForLogging(String format, Object... args) {
        try {
            // A null args array skips formatting, so the pattern is logged verbatim, % signs
            // included.
            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    // Each JSONObject is replaced in the caller's own args array by toString(2), a
                    // two-space-indented rendering, before formatting.
                    if (args[i] instanceof JSONObject) {
                        args[i] = ((JSONObject) args[i]).toString(2);
                    }
                }
                format = String.format(format, args);
            }
        } catch (Exception e) {
            // A bad pattern, too few arguments or a JSON rendering failure only prints a stack
            // trace, and the unformatted pattern is then logged.
            e.printStackTrace();
        }
        return format;
    }
}
