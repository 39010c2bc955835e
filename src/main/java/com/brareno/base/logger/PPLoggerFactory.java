/*
 * Returns a fresh PPLoggerImpl on each call, tagged from a class or from a given name.
 */
package com.brareno.base.logger;

public class PPLoggerFactory {

    public static PPLogger getLogger(Class<?> clazz) {
        return new PPLoggerImpl(clazz);
    }

    public static PPLogger getLogger(String name) {
        return new PPLoggerImpl(name);
    }
}
