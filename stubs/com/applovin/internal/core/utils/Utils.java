// Stand-in for the AppLovin SDK's utilities (not served by any registry).
package com.applovin.internal.core.utils;

public class Utils {
    /** Whether the app holds the class. */
    public static boolean classExists(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
