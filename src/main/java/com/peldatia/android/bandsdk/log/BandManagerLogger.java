/*
 * Logs to Android's Log under a fixed tag only while the SDK manager allows it. Each call runs
 * isEnabled again, so output starts or stops as soon as the manager singleton appears or its
 * loggable setting changes. Nothing is written before the singleton exists.
 */
package com.peldatia.android.bandsdk.log;

import android.util.Log;

import com.peldatia.android.bandsdk.BandManagerFactory;
import com.peldatia.android.bandsdk.util.BandStringUtils;

public class BandManagerLogger implements BandLogger {
    private String tag;

    /**
     * Package-private, so instances come from inside this package, such as from
     * BandLoggerFactory.getLogger(Class).
     */
    BandManagerLogger(String tag) {
        this.tag = tag;
    }

    /**
     * Loggable 가능하기 위한 두 가지 조건
     * 1) manager 가 초기화되어 있어야한다.
     * 2) 로깅이 허용되어 있어야한다.
     */
    private static boolean isEnabled() {
        // The singleton is checked first, so isLoggable is consulted only once a manager exists;
        // with none, logging stays off.
        if (BandManagerFactory.getSingleton() != null) {
            return BandManagerFactory.isLoggable();
        }
        return false;
    }

    @Override
    public void d(String msg, Object... args) {
        if (isEnabled()) {
            // Formatting happens inside the enabled check, so disabled calls skip the cost of
            // building the message.
            String logMsg = msg;
            if (args != null && args.length > 0) {
      logMsg = BandStringUtils.formatForLogging(msg, args);
            }
            Log.d(tag, logMsg);
        }
    }

    @Override
    public void e(Throwable e) {
        if (isEnabled()) {
            Log.e(tag, e.toString(), e);
        }
    }

    @Override
    public void e(String msg) {
        if (isEnabled()) {
            Log.e(tag, msg);
        }
    }

    @Override
    public void e(String msg, Throwable e) {
        if (isEnabled()) {
            Log.e(tag, msg, e);
        }
    }

    @Override
    public void e(String msg, Object... args) {
        if (isEnabled()) {
            String logMsg = msg;
      if (args != null && args.length > 0) {
          logMsg = BandStringUtils.formatForLogging(msg, args);
            }
            Log.e(tag, logMsg);
        }
    }

    @Override
    public void i(String msg, Object... args) {
        if (isEnabled()) {
            String logMsg = msg;
      if (args != null && args.length > 0) {
          logMsg = BandStringUtils.formatForLogging(msg, args);
      }
            Log.i(tag, logMsg);
        }
    }

    @Override
    public void w(String msg, Object... args) {
        if (isEnabled()) {
            String logMsg = msg;
      if (args != null && args.length > 0) {
          logMsg = BandStringUtils.formatForLogging(msg, args);
            }
            Log.w(tag, logMsg);
        }
    }
}
