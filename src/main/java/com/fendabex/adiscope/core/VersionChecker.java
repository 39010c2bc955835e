/*
 * Decides whether a bundled adapter's version meets a fixed minimum for its network. checkVersion
 * picks the minimum by adapter name and throws InvalidVersionException when the check fails, so
 * callers only ever see true or an exception. Versions are compared as dot-separated integers,
 * with an optional -SNAPSHOT suffix removed first.
 */
package com.fendabex.adiscope.core;

public class VersionChecker {

    /**
     * Compares the parts as numbers one by one, padding the shorter list with zeros; the first
     * difference decides, and equal versions pass. "1.2-SNAPSHOT" against "1.2.0" becomes [1,2]
     * against [1,2,0] and passes, and "1.10" beats "1.9" because 10 > 9. A non-numeric part such
     * as "2a", or a null version, raises an exception and yields false.
     */
    private static boolean isAtLeast(String version, String minimum) {
        try {
            int c = version.lastIndexOf("-SNAPSHOT");
            if ( c > -1 ) {
                version = version.substring(0, c);
            }
            final String[] v = version.split("\\.");
            final String[] m = minimum.split("\\.");
            for (int i = 0; i < Math.max(v.length, m.length); i++) {
                final int a = i < v.length ? Integer.parseInt(v[i]) : 0;
                final int b = i < m.length ? Integer.parseInt(m[i]) : 0;
                if (a != b) {
                    return a > b;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static String buildErrorMessage(String version, String adapter) {
        return adapter + ":" + version + " is invalid version Please check the version!";
    }

    public static boolean checkVersion(String version, String adapter) throws InvalidVersionException {
        boolean result = false;

        // A name not listed here leaves result false, so unknown adapters are rejected, and a null
        // name makes the switch throw NullPointerException. admob and admanager share one minimum.
        switch (adapter) {
            case "admob":
            case "admanager":
                result = isAdmobSupported(version);
                break;
            case "adcolony":
                result = isAdColonySupported(version);
                break;
            case "fan":
                result = isFanSupported(version);
                break;
            case "unityads":
                result = isUnityAdsSupported(version);
                break;
            case "vungle":
                result = isVungleSupported(version, adapter);
                break;
            case "ironsource":
                result = isIronSourceSupported(version);
                break;
            case "mobvista":
                result = isMobvistaSupported(version);
                break;
            case "tapjoy":
                result = isTapjoySupported(version);
                break;
            case "applovin":
                result = isApplovinSupported(version);
                break;
        }

        if (!result) {
            throw new InvalidVersionException(buildErrorMessage(version, adapter));
        }

        return true;
    }

    private static boolean isAdmobSupported(String version) {
        return isAtLeast(version, "19.4.0.2");
    }

    private static boolean isAdColonySupported(String version) {
        return isAtLeast(version, "4.3.0.1");
    }

    private static boolean isFanSupported(String version) {
        return isAtLeast(version, "6.1.0.2");
    }

    private static boolean isUnityAdsSupported(String version) {
        return isAtLeast(version, "3.5.0.2");
    }

    private static boolean isVungleSupported(String version, String adapter) {
        return isAtLeast(version, "6.8.0.2");
    }

    private static boolean isIronSourceSupported(String version) {
        return isAtLeast(version, "7.0.3.1");
    }

    private static boolean isMobvistaSupported(String version) {
        return isAtLeast(version, "13.1.1.3");
    }

    private static boolean isTapjoySupported(String version) {
        return isAtLeast(version, "12.7.1.1");
    }

    private static boolean isApplovinSupported(String version) {
        return isAtLeast(version, "9.14.9.0");
    }



    /**
     * Checked exception carrying the message from buildErrorMessage, which names the adapter and
     * its version text.
     */
    public static class InvalidVersionException extends Exception {
        public InvalidVersionException(String message) {
            super(message);
        }
    }
}
