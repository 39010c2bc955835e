/*
 * Provides device-level helpers. The main one is a device token, held in a static field and
 * persisted through Utils under "SHARED_DEVICE_TOKEN". Lookup goes memory, then the stored value,
 * then a newly built ID that is saved for later runs. The new ID is a DigestUtil digest of the
 * Wi-Fi MAC address, or, when no MAC is found, a UUID derived from ANDROID_ID. The class also
 * caches the screen width and can check for or launch other installed apps.
 */
package com.fendabex.adiscope.core.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;

import com.fendabex.adiscope.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class DeviceUtil {
    /**
     * -1 means not yet measured. The first measured width is kept for the life of the process, so
     * later orientation changes do not update it.
     */
    private static int screenWidth = -1;

    /**
     * In-memory copy of the token. An empty or null value triggers a reload from storage.
     */
    private static String deviceToken;

    public static String getDeviceToken(Context context) {
        if (TextUtils.isEmpty(deviceToken)) {
            deviceToken = Utils.loadString(context, "SHARED_DEVICE_TOKEN");

            // Known invalid tokens are discarded and regenerated
            if ("0f607264fc6318a92b9e13c65db7cd3c".equalsIgnoreCase(deviceToken)) {
                deviceToken = "";

            } else if ("cabed55e-76f9-1690-b37b-ff6867541abc".equalsIgnoreCase(deviceToken))  {
                deviceToken = "";
            }

            // Reached when nothing was stored or a listed token was cleared. The new ID is saved
            // so later processes reuse it.
            if (TextUtils.isEmpty(deviceToken)) {
                deviceToken = buildDeviceId(context);
                Utils.saveString(context, "SHARED_DEVICE_TOKEN", deviceToken);
            }
        }

        // Uses Log.d directly, so the token is printed on every call even when AdiscopeLogger
        // output is off.
        Log.d("DeviceUtil", "device token: " + deviceToken);
        return deviceToken;
    }

    private static String buildDeviceId(Context context) {
        String macAddress = getWlanMacAddress(context);
        if (!TextUtils.isEmpty(macAddress)) {
            macAddress = DigestUtil.digest(macAddress);
        }
        // Falls back to the ANDROID_ID-based UUID when the MAC address, or its digest, is null or
        // empty.
        return TextUtils.isEmpty(macAddress) ? toUuid(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)) : macAddress;
    }

    private static String toUuid(String seed) {
        UUID uuid = null;
        if (seed != null) {
            try {
                // A name-based UUID is deterministic, so the same ANDROID_ID always produces the
                // same token.
                uuid = UUID.nameUUIDFromBytes(seed.getBytes("utf8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // With no seed, a random UUID is used. It then differs from one generation to the next
            // and survives only because it is saved.
            uuid = UUID.randomUUID();
        }

        return uuid.toString();
    }

    private static String getWlanMacAddress(Context context) {
        try {
            // Before API 23 the address comes from WifiInfo. From API 23 on, the network
            // interfaces are scanned for "wlan0".
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                return wifiInfo.getMacAddress();

            } else {
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface intf : interfaces) {
                    if (intf.getName().equalsIgnoreCase("wlan0")) {
                        byte[] macBytes = intf.getHardwareAddress();
                        // An interface with no hardware address is skipped, and the scan
                        // continues.
                        if (macBytes == null) {
                            continue;
                        }

                        StringBuilder macAddress = new StringBuilder();
                        for (byte b : macBytes) {
                            // Bytes are not zero-padded: bytes 0x02 and 0x0A produce "2:a", not
                            // "02:0a".
                            macAddress.append(Integer.toHexString(b & 0xFF) + ":");
                        }

                        if (macAddress.length() > 0) {
                            macAddress.deleteCharAt(macAddress.length() - 1);
                        }
                        return macAddress.toString();
                    }
                }
            }

        } catch (Throwable th) {
        }

        // Returned when no wlan0 address was found or any Throwable was swallowed.
        return null;
    }

    public static int getScreenWidth(Activity activity) {
        if (screenWidth < 0) {
            // Display.getSize exists from API 13. Older devices use the deprecated getWidth.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point size = new Point();
                activity.getWindowManager().getDefaultDisplay().getSize(size);
                screenWidth = size.x;
            } else {
                Display display = activity.getWindowManager().getDefaultDisplay();
                screenWidth = display.getWidth();
            }
        }

        return screenWidth;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        PackageManager pm = context.getPackageManager();
        try {
            // Only whether the lookup succeeds matters. NameNotFoundException yields false.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;

        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean launchApp(Context context, String packageName) {
        try {
            // Any exception thrown while building or starting the intent is logged and yields
            // false.
            Intent execIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            execIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // setFlags replaces any existing flags. FLAG_ACTIVITY_NEW_TASK allows starting from a
            // context that is not an Activity.
            execIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(execIntent);
            return true;

        } catch (Exception ex) {
            AdiscopeLogger.error("launchApp fail : " + ex);
            return false;
        }
    }
}
