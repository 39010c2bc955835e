package com.brareno.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.brareno.app.util.PPAppUtil;
import com.brareno.base.PPBase;
import com.brareno.base.exception.PPInitException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.device.util.PPDeviceUtil;

import java.util.UUID;

/**
 * Device identity and information for the server and for Unity.
 */
public class PPDevice {
    private static PPLogger logger = PPLoggerFactory.getLogger(PPDevice.class);

    /**
     * Kept in its own preferences file, so clearing the SDK data cache does not change the udid.
     */
    private static final String KEY_SHARED_PREF = "pp_device";
    private static final String KEY_UDID = "pp_udid";

    public static final String INFO_UDID = "udid";
    public static final String INFO_OS_VER = "os_ver";
    public static final String INFO_MODEL = "model";
    public static final String INFO_MANUFACTURER = "manufacturer";
    public static final String INFO_LOCALE = "locale";
    public static final String INFO_LOCALE_CODE = "locale_code";
    public static final String INFO_COUNTRY_ISO = "country_iso";
    public static final String INFO_PHONE_NUMBER = "phone_number";
    public static final String INFO_JAILBREAK = "jailbreak_yn";
    public static final String INFO_APP_VER = "app_ver";

    /**
     * A lazily created singleton, built the same way as PPAuth.Factory.
     */
    public static class Factory {
        private static volatile PPDevice instance;
        public static PPDevice getInstance() {
            // Same double-checked locking as PPCustomerCenter.Factory; volatile is required for it
            // to be correct.
            if (instance == null) {
                synchronized (PPDevice.class) {
                    if (instance == null) {
                        instance = new PPDevice();
                    }
                }
            }
            return instance;
        }
    }

    private String udid;

    /**
     * A random id created on first use and kept for the life of the install.
     */
    public synchronized String getUdid() {
        // After the first call the id is served from memory without reading preferences.
        if (udid != null) {
            return udid;
        }

        SharedPreferences pref = getContext().getSharedPreferences(KEY_SHARED_PREF, Context.MODE_PRIVATE);
        String saved = pref.getString(KEY_UDID, null);
        if (saved == null) {
            // A random UUID, 36 characters with dashes.
            saved = UUID.randomUUID().toString();
            // commit, not apply: the id must be on disk before it is sent anywhere
            pref.edit().putString(KEY_UDID, saved).commit();
            logger.d("udid created : %s", saved);
        }
        udid = saved;
        return udid;
    }

    /**
     * Returns one device value by key; null for an unknown key. Keys: udid, os_ver, model,
     * manufacturer, locale, locale_code (KOR/JPN/ZHO/ENG), country_iso, phone_number,
     * jailbreak_yn (Y/N), app_ver.
     */
    public String getInfoFromDevice(String key) {
        // Each key is compared by calling equals on the constant, so a null key falls through to
        // the unknown-key branch and returns null.
        if (INFO_UDID.equals(key)) {
            return getUdid();
        } else if (INFO_OS_VER.equals(key)) {
            return Build.VERSION.RELEASE;
        } else if (INFO_MODEL.equals(key)) {
            return Build.MODEL;
        } else if (INFO_MANUFACTURER.equals(key)) {
            return Build.MANUFACTURER;
        } else if (INFO_LOCALE.equals(key)) {
            return PPDeviceUtil.getLocale();
        } else if (INFO_LOCALE_CODE.equals(key)) {
            // Uses the constant's name, so this gives "KOR" rather than "ko".
            return PPDeviceUtil.getLocaleCode().name();
        } else if (INFO_COUNTRY_ISO.equals(key)) {
            return PPDeviceUtil.getCountryISO(getContext());
        } else if (INFO_PHONE_NUMBER.equals(key)) {
            // Gives "" rather than null when the number is unknown or not permitted.
            return PPDeviceUtil.getMyNumber(getContext());
        } else if (INFO_JAILBREAK.equals(key)) {
            // os_ver, model, manufacturer, locale, locale_code and jailbreak_yn need no context,
            // so they work before initialisation.
            return PPDeviceUtil.isRootedDevice() ? "Y" : "N";
        } else if (INFO_APP_VER.equals(key)) {
            return PPAppUtil.getAppVerName(getContext());
        }

        logger.w("getInfoFromDevice, unknown key : %s", key);
        return null;
    }

    private Context getContext() {
        Context context = PPBase.Factory.getInstance().getAppContext();
        if (context == null) {
            // The udid (until cached), country_iso, phone_number and app_ver throw PPInitException
            // here before PPSdk.initialize.
            throw new PPInitException("PPSdk is not initialized");
        }
        return context;
    }
}
