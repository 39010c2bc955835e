/*
 * Reads the advertising ID and the limit-ad-tracking flag through reflection on the Play services
 * AdvertisingIdClient class. If that library is absent, the lookup fails, logs a warning and
 * yields an empty or null value instead of crashing. getAdvertisingId does the lookup
 * synchronously and caches the result. requestAdvertisingId and requestLimitAdTracking each start
 * a new thread and deliver the result as Message.obj through the caller's Handler.
 */
package com.fendabex.adiscope.core.device;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.reflect.Method;

public class AdvertisingIdUtil {

    /**
     * Cache for getAdvertisingId. A failed lookup returns "" rather than null, so a failure is
     * cached too and is not retried.
     */
    private static String cachedAdId;
    private static boolean fetched;

    /**
     * The lookup runs on the calling thread while the class lock is held, so concurrent first
     * callers wait for it.
     */
    public static synchronized String getAdvertisingId(final Context context) {
        if (cachedAdId == null) {
            cachedAdId = fetchAdvertisingId(context);
        }
        return cachedAdId;
    }

    public static String fetchAdvertisingId(final Context context) {
        String adid = "";
        try {
            Class<?> advertisingIdClientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Method method = advertisingIdClientClass.getDeclaredMethod("getAdvertisingIdInfo", Context.class);
            // getAdvertisingIdInfo is static, so invoke takes a null receiver.
            Object adInfo = method.invoke(null, context);
            method = adInfo.getClass().getDeclaredMethod("getId");
            Object advertisingId;
            // A null ID leaves adid as "".
            if ((advertisingId = method.invoke(adInfo)) != null) {
                adid = (String) advertisingId;
            }
        } catch (final Throwable th) {
            AdiscopeLogger.warn("Exception occurred while getting ADID(Google Advertising Id) in adiscope core module. " +
                    "You should add Google Play Service Ads to get Google ADID. exception : " + th);

            return "";
        }

        return adid;
    }

    public static void requestAdvertisingId(final Context context, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String advertisingId = fetchAdvertisingId(context);

                // The handler receives a String in msg.obj, which is "" on failure.
                Message msg = Message.obtain();
                msg.obj = advertisingId;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Always returns false immediately. The real answer arrives later as a Boolean in msg.obj.
     */
    public static boolean requestLimitAdTracking(final Context context, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                try {
                    Class<?> advertisingIdClientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                    Method method = advertisingIdClientClass.getDeclaredMethod("getAdvertisingIdInfo", Context.class);
                    Object infoObject = method.invoke(null, context);
                    method = infoObject.getClass().getDeclaredMethod("isLimitAdTrackingEnabled");
                    msg.obj = method.invoke(infoObject);
                    handler.sendMessage(msg);

                } catch (final Throwable th) {
                    // The message is still sent on failure, with obj left null, so the handler
                    // must treat null as unknown.
                    handler.sendMessage(msg);
                    AdiscopeLogger.warn("Exception occurred while getting LimitAdTrackingEnabled(Google Advertising Id) in adiscope core module. " +
                            "You should add Google Play Service Ads to LimitAdTrackingEnabled. exception : " + th);
                }
            }
        }).start();

        return false;
    }

    /**
     * Accepts only a non-null string of 36 characters, the length of a hyphenated UUID, that does
     * not begin with eight '0' characters.
     */
    public static boolean isValidAdId(String adId) {
        if (adId == null || adId.startsWith("00000000") || adId.length() != 36) {
            return false;
        } else {
            return true;
        }
    }
}
