/*
 * Gates the debug, info and warn output of android.util.Log behind a flag that is set once, when
 * the class is first loaded, from whether a marker file exists in the shared Documents/adiscope
 * folder. Error output is always written. Messages logged without a caller-supplied tag get a tag
 * that buildTag derives from the current stack trace.
 */
package com.fendabex.adiscope.core.device;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class AdiscopeLogger {
    private static boolean forcedDebug;
    /**
     * Assigned only in the static block, so the value stays fixed for the life of the process.
     */
    private static boolean loggingEnabled;

    static {
        // Runs once per process, so creating or deleting the marker file has no effect until the
        // app restarts.
        loggingEnabled = checkDebugFile();
    }

    public static boolean checkDebugFile(){
        boolean isForcedDebug = false;
        try {
            // The path is the external storage root followed by
            // /Documents/adiscope/adiscopesdk_dev.txt. Any exception is printed and leaves the
            // result false.
            File file = new File(Environment.getExternalStorageDirectory().getPath() + File.separator +
                    "Documents" + File.separator + "adiscope" + File.separator + "adiscopesdk_dev.txt");

            isForcedDebug = file.exists(); //파일확인

        } catch(Exception ex) {
            ex.printStackTrace();
        }

        // Logs straight through Log.d, so this line appears whether or not logging ends up
        // enabled.
        Log.d("checkDeveloperSetting", "isForcedDebug: " + isForcedDebug);

        return isForcedDebug;
    }

    public static void debug(String msg) {
        if (isLoggingEnabled()) {
            Log.d(buildTag("log"), msg);
        }
    }

    public static void debugWithTag(String tag, String msg) {
        if (isLoggingEnabled()) {
            Log.d(tag, msg);
        }
    }


    public static void info(String msg) {
        if (isLoggingEnabled()) {
            Log.i(buildTag("logi"), msg);
        }
    }

    public static void infoWithTag(String tag, String msg) {
        if (isLoggingEnabled()) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String msg) {
        if (isLoggingEnabled()) {
            Log.w(buildTag("logw"), msg);
        }
    }

    public static void warnWithTag(String tag, String msg) {
        if (isLoggingEnabled()) {
            Log.w(tag, msg);
        }
    }

    public static boolean isLoggingEnabled() {
        return isForcedDebug() || loggingEnabled;
    }

    /**
     * The error variants skip the isLoggingEnabled check and always log.
     */
    public static void error(String msg) {
        Log.e(buildTag("loge"), msg);
    }

    public static void errorWithThrowable(String msg, Throwable th) {
        Log.e(buildTag("loge"), msg, th);
    }

    public static void errorWithTag(String tag, String msg) {
        Log.e(tag, msg);
    }

    private static boolean isForcedDebug() {
        return forcedDebug;
    }

    // Builds a tag from the file, line, class and method of the caller of the given method.
    public static String buildTag(final String methodName) {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        for (int i = 0; i < stackTrace.length; i++) {
            StackTraceElement e = stackTrace[i];
            // The second condition ensures a following frame exists. If no frame matches, or the
            // match is the last frame, the method falls through to the plain tag.
            if (e.getMethodName().equals(methodName) && i < stackTrace.length - 1) {
                e = stackTrace[i + 1];

                String tag = "AdiscopeSdk";
                tag += " (" + e.getFileName() + ":" + e.getLineNumber() + ")";

                String simpleName = e.getClassName();
                // lastIndexOf returns -1 for a name without a package, so substring(0) keeps the
                // whole name.
                tag += " " + simpleName.substring(simpleName.lastIndexOf('.') + 1);

                tag += "." + e.getMethodName();
                // For example, "AdiscopeSdk (Foo.java:42) Foo.bar" is returned as is. An
                // 81-character tag becomes its first 77 characters plus "...", which is exactly
                // 80.
                if (tag.length() > 80) {
                    tag = tag.substring(0, 77) + "...";
                }

                return tag;
            }
        }

        return "AdiscopeSdk";
    }
}
