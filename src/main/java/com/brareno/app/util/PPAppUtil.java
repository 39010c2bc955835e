/*
 * Collects static Android helpers for the host app: package label, version, icon, manifest
 * meta-data, string resources, and signing key hash, plus launching another app and checking
 * foreground state. Package lookups go through PackageManager; most failures are caught, logged
 * through the shared logger, and turned into "", 0 or null rather than thrown. runOtherApp relies
 * on isRunnableApp to choose between a direct launch and a market link. isAppForeground chooses
 * its method by SDK level.
 */
package com.brareno.app.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import com.brareno.base.PPBase;
import com.brareno.base.exception.PPInitException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PPAppUtil {
    private static PPLogger logger = PPLoggerFactory.getLogger(PPAppUtil.class);

    /**
     * Looks up the label of this app's own package and returns "" if the package cannot be
     * resolved.
     */
    public static String getAppName(Context ctx) {
        try {
            PackageManager packageManager = ctx.getPackageManager();
            ApplicationInfo app = packageManager.getApplicationInfo(ctx.getApplicationInfo().packageName, 0);
            return packageManager.getApplicationLabel(app).toString();
        } catch (NameNotFoundException e) {
            logger.w("Unable to get AppName e: ", e);
            return "";
        }
    }

    /**
     * Both version getters share getPackageInfo with no flags and fall back to "" or 0 when
     * package info is unavailable.
     */
    public static String getAppVerName(Context ctx) {
        PackageInfo pInfo = getPackageInfo(ctx);
        return pInfo == null ? "" : pInfo.versionName;
    }

    public static int getAppVerCode(Context ctx) {
        PackageInfo pInfo = getPackageInfo(ctx);
        return pInfo == null ? 0 : pInfo.versionCode;
    }

    public static Drawable getAppIcon(Context ctx) {
        try {
            return ctx.getPackageManager().getApplicationIcon(ctx.getPackageName());
        } catch (NameNotFoundException e) {
            logger.w("Unable to get PackageInfo e: ", e);
            return null;
        }
    }

    /**
     * Returns null instead of throwing when the class is absent, so callers can probe for an
     * optional class with a null check.
     */
    public static Class<?> loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            logger.w(e);
            return null;
        }
    }

    private static PackageInfo getPackageInfo(Context ctx) {
        return getPackageInfo(ctx, 0);
    }

    /**
     * Flags select the extra data the platform fills in, such as signatures for getAppSignature;
     * NameNotFoundException is logged and becomes null.
     */
    private static PackageInfo getPackageInfo(Context ctx, int flags) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), flags);
        } catch (NameNotFoundException e) {
            logger.w("Unable to get PackageInfo e: ", e);
            return null;
        }
    }

    public static String getAppMetadata(Context ctx, String key) {
        // Load meta-data
        try {
            // GET_META_DATA is needed or ApplicationInfo.metaData stays unset.
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            if(ai != null && ai.metaData != null) {
                Object obj = ai.metaData.get(key);
                if(obj == null) {
                    // Thrown inside the try so the catch below logs it and the method returns
                    // null; a missing key never reaches the caller as an exception.
                    throw new PPInitException(String.format("Metadata['%s'] cannot be found, Please specify in the AndroidManiifest", key));
                }else if(obj instanceof String && ((String)obj).toLowerCase(Locale.ROOT).startsWith("pp")){
                    return ((String)obj).substring(2);
                }else {
                    return obj.toString();
                }
            }
        } catch (Exception e) {
            logger.w("MetaData key Exception: %s", e, key);
        }
        return null;
    }

    public static String getString(Context ctx, String idString) {
        try {
            // getIdentifier returns 0 when no string resource has that name, which is turned into
            // an exception so the catch logs it as an error and null is returned.
            int id = ctx.getResources().getIdentifier(idString, "string", ctx.getPackageName());
            if(id == 0) {
                throw new PPInitException(String.format("'%s' cannot be found, Please specify in the strings.xml", idString));
            }
            String res = ctx.getString(id);
            return res;
        } catch (Exception e) {
            logger.e("'%s' import failed", e, idString);
        }
        return null;
    }

    /**
     * 앱의 키 해시 구하기.
     * @param ctx 어플리케이션 컨텍스트
     */
    public static String getAppSignature(Context ctx) {
        // GET_SIGNATURES makes the platform fill packageInfo.signatures, which the loop below
        // reads.
        int flags = PackageManager.GET_SIGNATURES;
        PackageInfo packageInfo = getPackageInfo(ctx, flags);

        if (packageInfo == null){
            return null;
        }

        for (Signature signature : packageInfo.signatures){
            try {
                // "SHA" names SHA-1 in standard Java providers; the result is Base64 without line
                // breaks, and only the first signature is hashed because the method returns inside
                // the loop.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
            } catch (NoSuchAlgorithmException e) {
                logger.w("Unable to get MessageDigest. signature: %s, e: ", e, signature);
            }
        }

        return null;
    }

    /**
     * extras must not be null, since both branches iterate over its keys; each entry goes in as a
     * string intent extra on a launch, or as a query parameter on the market link.
     */
    public static void runOtherApp(Context context, String packageName, Map<String, String> extras) {
        if (isRunnableApp(context, packageName)) {
            Intent i = context.getPackageManager().getLaunchIntentForPackage(packageName);
            // NEW_TASK lets the activity start from a non-Activity context such as the application
            // context.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            for (String key : extras.keySet()) {
                i.putExtra(key, extras.get(key));
            }
            context.startActivity(i);
        } else {
            Uri.Builder uri = new Uri.Builder();
            uri.scheme("market");
            uri.encodedAuthority("details");
            uri.appendQueryParameter("id", packageName);
            for (String key : extras.keySet()) {
                uri.appendQueryParameter(key, extras.get(key));
            }
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri.build()));
        }
    }

    /**
     * Scans every launcher activity on the device; the match here is case-sensitive, unlike
     * getLauncherClassName.
     */
    private static boolean isRunnableApp(Context ctx, String packageName) {
        boolean result = false;
        Intent allAppsIntent = new Intent(Intent.ACTION_MAIN, null);
        allAppsIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager packageManager = ctx.getPackageManager();
        List<ResolveInfo> allAppsList = packageManager.queryIntentActivities(allAppsIntent, 0);
        for (ResolveInfo ri : allAppsList) {
            // Only a launcher package whose name equals packageName counts as runnable.
            if (ri.activityInfo.packageName.equals(packageName)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the class name of the first launcher activity whose package matches this app's
     * package, ignoring case, or null if none matches.
     */
    public static String getLauncherClassName(Context context) {
        Intent allAppsIntent = new Intent(Intent.ACTION_MAIN);
        allAppsIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> allAppsList = packageManager.queryIntentActivities(allAppsIntent, 0);
        for (ResolveInfo ri : allAppsList) {
            if (ri.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
                return ri.activityInfo.name;
            }
        }
        return null;
    }

    /**
     * 앱이 foreground에 있으면 true, 아니면 false.
     * @param context 어플리케이션 컨텍스트
     */
    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();

        // On SDK 21 and above, the running process list is checked for a foreground process named
        // exactly like the package; a process with a suffixed name does not match.
        if(Build.VERSION.SDK_INT > 20) {
            List<RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            if(processInfos == null) {
                return false;
            }
            for(RunningAppProcessInfo processInfo : processInfos) {
                if(processInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    if (packageName.equals(processInfo.processName)) {
                       return true;
                    }
                }
            }
            return false;
        }else {
            // Older SDK levels defer to the foreground state that PPBase reports.
            return PPBase.Factory.getInstance().isAppForeground();
        }
    }
}
