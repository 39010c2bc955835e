/*
 * Writes every call straight to Android's Log under a fixed tag, with no enabled check. Messages
 * go through BandStringUtils.formatForLogging only when at least one argument is passed.
 */
package com.peldatia.android.bandsdk.log;

import android.util.Log;

import com.peldatia.android.bandsdk.util.BandStringUtils;

public class BandBaseLogger implements BandLogger {
    private String tag;

    public BandBaseLogger(String tag) {
        this.tag = tag;

    }

    @Override
    public void d(String msg, Object... args) {
        // With args null or empty, msg is logged as is, so a message holding format characters is
        // left untouched.
        String logMsg = msg;
        if (args != null && args.length > 0) {
            logMsg = BandStringUtils.formatForLogging(msg, args);
        }
        Log.d(tag, logMsg);
    }

    @Override
    public void e(Throwable e) {
        // The throwable's toString serves as the message, and the throwable itself is passed so
        // Log prints its stack trace.
        Log.e(tag, e.toString(), e);
    }

    @Override
    public void e(String msg) {
        Log.e(tag, msg);
    }

    @Override
    public void e(String msg, Throwable e) {
        Log.e(tag, msg, e);
    }

    @Override
    public void e(String msg, Object... args) {
        String logMsg = msg;
        if (args != null && args.length > 0) {
            logMsg = BandStringUtils.formatForLogging(msg, args);
        }
        Log.e(tag, logMsg);
    }

    @Override
    public void i(String msg, Object... args) {
        String logMsg = msg;
        if (args != null && args.length > 0) {
            logMsg = BandStringUtils.formatForLogging(msg, args);
        }
        Log.i(tag, logMsg);
    }

    @Override
    public void w(String msg, Object... args) {
        String logMsg = msg;
        if (args != null && args.length > 0) {
            logMsg = BandStringUtils.formatForLogging(msg, args);
        }
        Log.w(tag, logMsg);
    }

}
