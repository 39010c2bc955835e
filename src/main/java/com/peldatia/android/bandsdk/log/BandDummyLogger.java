/*
 * Implements every logger method with an empty body, so all calls are discarded; the factory hands
 * out one shared instance when debug logging is off.
 */
package com.peldatia.android.bandsdk.log;

public class BandDummyLogger implements BandLogger {

    @Override
    public void d(String msg, Object... args) {

    }

    @Override
    public void e(Throwable e) {

    }

    @Override
    public void e(String msg) {

    }

    @Override
    public void e(String msg, Throwable e) {

    }

    @Override
    public void e(String msg, Object... args) {

    }

    @Override
    public void i(String msg, Object... args) {

    }

    @Override
    public void w(String msg, Object... args) {

    }

}
