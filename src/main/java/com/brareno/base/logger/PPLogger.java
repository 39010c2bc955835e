/*
 * Declares the logging contract that PPLoggerImpl implements: formatted messages at every level,
 * plus plain-message and throwable overloads for the warning and error levels.
 */
package com.brareno.base.logger;

public interface PPLogger {

    class Factory {
    }

    void d(String message, Object... args);

    void i(String message, Object... args);

    void w(Throwable t);

    void w(String message);

    void w(String format, Object... args);

    void w(String message, Throwable t);

    void w(String message, Throwable t, Object... args);

    void e(Throwable t);

    void e(String message);

    void e(String format, Object... args);

    void e(String message, Throwable t);

    void e(String message, Throwable t, Object... args);
}
