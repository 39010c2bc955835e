package com.brareno.device.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.device.model.LocalCd;

import java.io.File;
import java.util.Locale;

/**
 * Static helpers reading country, phone number, locale and root state of the device.
 */
public class PPDeviceUtil {
    private static PPLogger logger = PPLoggerFactory.getLogger(PPDeviceUtil.class);

    /**
     * Files whose presence marks a rooted device, checked as given and under the external storage
     * directory.
     */
    private static final String[] ROOTING_PATHS = {
            "/system/bin/su",
            "/system/xbin/su",
            "/system/app/SuperUser.apk",
            "/data/data/com.noshufou.android.su",
            "/system/bin/.ext/.su",
            "/system/xbin/sub/su"
    };

    /**
     * Upper-case ISO 3166 country code: from the SIM, else the network, else the default locale.
     */
    public static String getCountryISO(Context context) {
        String iso = null;
        try {
            // Any failure from telephony is caught and falls back to the locale below, so this
            // method does not throw.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                iso = tm.getSimCountryIso();
                // The SIM country is empty without a SIM; the country of the registered network is
                // tried next.
                if (TextUtils.isEmpty(iso)) {
                    iso = tm.getNetworkCountryIso();
                }
            }
        } catch (Throwable t) {
            logger.w("getCountryISO", t);
        }

        if (TextUtils.isEmpty(iso)) {
            // Can be empty too, for a locale such as "en" with no region; the result is then "".
            iso = Locale.getDefault().getCountry();
        }
        // Locale.US fixes case mapping, so results do not vary with a Turkish or similar default
        // locale.
        return iso.toUpperCase(Locale.US);
    }

    /**
     * The device's own phone number with "-" removed and "+82" written as "0", for example
     * "+82-10-1234-5678" gives "01012345678". Empty when unknown or not permitted.
     */
    public static String getMyNumber(Context context) {
        String number = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                number = tm.getLine1Number();
            }
        } catch (SecurityException e) {
            // READ_PHONE_NUMBERS / READ_PHONE_STATE not granted
            logger.w("getMyNumber, no permission");
        } catch (Throwable t) {
            logger.w("getMyNumber", t);
        }

        if (TextUtils.isEmpty(number)) {
            return "";
        }

        // Only dashes and spaces are removed; characters such as parentheses stay.
        number = number.replace("-", "").replace(" ", "");
        // Only the +82 prefix is rewritten; other country codes keep their "+". "+821012345678"
        // gives "01012345678".
        if (number.startsWith("+82")) {
            number = "0" + number.substring(3);
        }
        return number;
    }

    /**
     * Default locale as a string, for example "ko_KR".
     */
    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    /**
     * Plain su-file check: true when any known root file exists.
     */
    public static boolean isRootedDevice() {
        // Each path is also checked under external storage, for example
        // "/storage/emulated/0/system/bin/su".
        String rootPath = "" + Environment.getExternalStorageDirectory();
        for (String path : ROOTING_PATHS) {
            if (isFile(path) || isFile(rootPath + path)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isFile(String path) {
        try {
            File f = new File(path);
            // A directory at one of these paths does not count.
            return f.exists() && f.isFile();
        } catch (SecurityException e) {
            // A path that cannot be checked counts as absent.
            return false;
        }
    }

    /**
     * True when the device has telephony and a ready SIM, so it can send SMS.
     */
    public static boolean isAvailableSMS(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            // Devices without telephony, such as many tablets, are rejected before any SIM query.
            if (!pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                return false;
            }

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any SIM state other than READY, such as absent, locked or unknown, counts as unable
            // to send SMS.
            return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
        } catch (Throwable t) {
            logger.w("isAvailableSMS", t);
            return false;
        }
    }

    /**
     * Language of the default locale; ENG for languages without their own code.
     */
    public static LocalCd getLocaleCode() {
        return LocalCd.fromLanguage(Locale.getDefault().getLanguage());
    }
}
