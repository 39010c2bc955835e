/*
 * Static helpers for a native game plugin: device checks, a one-shot callback registry and a set
 * of empty SDK hook methods. initHandler must run first, because the phone-number and memory
 * methods use the context and handler it stores. Callers register an NwCallback under an integer
 * id with setCallback, and getCallback hands it out once and removes it, optionally only when its
 * key matches. Root detection looks for an existing regular file among a fixed list of paths.
 */
package com.tortara.games.NwAndroidPlugin;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.HashMap;

public class NativeUtil {
    /**
     * Concatenating with the empty string turns the external storage File into its path text, used
     * below as a prefix.
     */
    public static final String ROOT_PATH = "" + Environment.getExternalStorageDirectory();
    public static final String ROOTING_PATH_1 = "/system/bin/su";
    public static final String ROOTING_PATH_2 = "/system/xbin/su";
    public static final String ROOTING_PATH_3 = "/system/app/SuperUser.apk";
    public static final String ROOTING_PATH_4 = "/data/data/com.noshufou.android.su";
    public static final String ROOTING_PATH_5 = "/system/bin/.ext/.su";
    public static final String ROOTING_PATH_6 = "/system/xbin/sub/su";
    static final String LOG_TAG = "@@NativeUtil";
    static final int DEFAULT_FLAG = 1;
    private static final int BUFFER_SIZE = 1048576;
    private static final String KEY_FIRST = "YOUR_API_KEY_1";
    private static final String KEY_SECOND = "YOUR_API_KEY_2";
    private static final String KEY_THIRD = "YOUR_API_KEY_3";
    /**
     * Holds twelve entries: the six absolute paths, then the same six prefixed with the external
     * storage root.
     */
    public static String[] RootFilesPath = new String[]{ROOTING_PATH_1, ROOTING_PATH_2, ROOTING_PATH_3,
            ROOTING_PATH_4, ROOTING_PATH_5, ROOTING_PATH_6, ROOT_PATH + ROOTING_PATH_1,
            ROOT_PATH + ROOTING_PATH_2, ROOT_PATH + ROOTING_PATH_3, ROOT_PATH + ROOTING_PATH_4,
            ROOT_PATH + ROOTING_PATH_5, ROOT_PATH + ROOTING_PATH_6};
    public static Integer WEBVIEW_IAP = Integer.valueOf(1000);
    /**
     * Holds at most one callback per id, because setCallback replaces and each successful
     * getCallback removes the entry.
     */
    private static HashMap<Integer, NwCallback> callbacks = new HashMap<>();
    private static boolean ppMode;
    static Context appContext;
    private static Handler mainHandler;

    /**
     * These hook methods have empty bodies, so calls are accepted and do nothing.
     */
    public static void NativeUtil_AdbrixBuy(String sku) {
    }

    public static void NativeUtil_AdbrixFirstTimeExperience(String sku) {
    }

    public static void NativeUtil_AdbrixOnStop() {
    }

    public static void NativeUtil_AdfrescaInit(int moduleId) {
    }

    public static void NativeUtil_AdfrescaLoad(int moduleId) {
    }

    public static void NativeUtil_AdfrescaOnStart() {
    }

    public static void NativeUtil_AdfrescaSetCustomParameter(int modeuleId, long customId) {
    }

    public static void NativeUtil_AdfrescaSetCustomParameterBool(int moduleId, boolean customId) {
    }

    public static void NativeUtil_AdfrescaShow() {
    }

    public static void NativeUtil_FlurryOnStart() {
    }

    public static void NativeUtil_FlurryOnStop() {
    }

    /**
     * Returns "0" when the line number is null or becomes empty. Dashes are removed first, then
     * "+82" becomes "0", so "+82-10-1234-5678" gives "+821012345678" and then "01012345678". This
     * needs appContext from initHandler.
     */
    public static String NativeUtil_GetMyPhoneNymber() {
        String phoneNumber = "0";
        TelephonyManager mTelephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);

        String phNumber = mTelephonyManager.getLine1Number();
        if (phNumber != null) {
            phoneNumber = phNumber.replace("-", "").replace("+82", "0");
        }

        if (phoneNumber.length() == 0) {
            phoneNumber = "0";
        }

        return phoneNumber;
    }

    /**
     * The runnable is posted to the handler created in initHandler, so calling this before
     * initHandler fails on a null handler.
     */
    public static void NativeUtil_checkMemory() {
        Runnable heapCheckThread = new Runnable() {
            @Override
            public void run() {
                long freeMemory = Runtime.getRuntime().freeMemory();
                long totalMemory = Runtime.getRuntime().totalMemory();
                long maxMemory = Runtime.getRuntime().maxMemory();
                long size = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
            }
        };
        mainHandler.post(heapCheckThread);
    }

    public static boolean NativeUtil_isPP() {
        return ppMode;
    }

    public static void NativeUtil_setPP(boolean flag) {
        ppMode = flag;
    }

    /**
     * Stops at the first path that exists and is a regular file; directories do not count, and an
     * empty array gives false.
     */
    private static boolean anyFileExists(String[] rootFilesPath) {
        boolean result = false;
        for (String filePath : rootFilesPath) {
            File f = new File(filePath);
            if (f.exists() && f.isFile()) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static boolean chekcRooting() {
        return anyFileExists(RootFilesPath);
    }

    /**
     * One-shot lookup: returns the callback and removes it, or returns null when the id is absent.
     */
    public static NwCallback getCallback(Integer id) {
        NwCallback cb = null;
        if (callbacks.containsKey(id)) {
            cb = (NwCallback) callbacks.get(id);
            callbacks.remove(id);
        }
        return cb;
    }

    /**
     * Hands out and removes the callback only when key equals its cbKey. On a mismatch it returns
     * null and leaves the entry registered, and key must be non-null.
     */
    public static NwCallback getCallback(Integer id, String key) {
        NwCallback cb = null;
        if (callbacks.containsKey(id)) {
            NwCallback tcb = (NwCallback) callbacks.get(id);
            if (key.equals(tcb.getCbKey())) {
                cb = tcb;
                callbacks.remove(id);
            }
        }
        return cb;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
     * has one, such as the main thread.
     */
    protected static void initHandler(Context context) {
        appContext = context;
        mainHandler = new Handler();
    }

    public static void removeCallback(Integer id) {
        if (callbacks.containsKey(id)) {
            callbacks.remove(id);
        }
    }

    /**
     * The remove before put has the same effect as put alone: any earlier callback under the id is
     * replaced.
     */
    public static void setCallback(Integer id, NwCallback cb) {
        if (callbacks.containsKey(id)) {
            callbacks.remove(id);
        }
        callbacks.put(id, cb);
    }
}
