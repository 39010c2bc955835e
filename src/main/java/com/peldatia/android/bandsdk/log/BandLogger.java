/*
 * Logging contract: d, i and w take a message plus optional arguments, and e also accepts
 * throwables.
 */
package com.peldatia.android.bandsdk.log;

public interface BandLogger {
    void d(String msg, Object... args);

    void e(Throwable e);

    void e(String msg);

    void e(String msg, Throwable e);

    void e(String msg, Object... args);

    void i(String msg, Object... args);

    void w(String msg, Object... args);

}
