/*
 * Helpers for finding, launching and identifying a hard-coded companion app, and for hashing an
 * app's signing certificate. The version and install checks query the release package through
 * PackageManager. getBandPackageName picks the test package only in DEV mode. Launching uses view
 * intents, either to a store details URI or to the app's own URI scheme.
 */
package com.peldatia.android.bandsdk.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.util.Base64;

import com.peldatia.android.bandsdk.constant.BandConstants;
import com.peldatia.android.bandsdk.log.BandLogger;
import com.peldatia.android.bandsdk.log.BandLoggerFactory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BandPackageUtils {
    private static final BandLogger LOGGER = BandLoggerFactory.getLogger(BandPackageUtils.class);

    public static String getApplicationKeyHash(Activity activity) throws PackageManager.NameNotFoundException, NoSuchAlgorithmException {
        return getPackageHash(activity, activity.getPackageName());
    }

    public static String getBandPackageName(BandConstants.ApiMode mode) {
        switch (mode) {
            case DEV:
                return "com.nhn.android.band.test";
            // Every mode other than DEV maps to the release package.
            default:
                return "com.nhn.android.band";
        }
    }

    public static int getBandVersionCode(Context context) {
        try {
            // Always queries the release package, whatever mode is in use; 0 means it is not
            // installed.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo("com.nhn.android.band", 0);
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return 0;
    }

    public static String getBandVersionName(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo("com.nhn.android.band", 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // null means the release package is not installed.
        return null;
    }

    public static String getPackageHash(Activity activity, String packageName) throws PackageManager.NameNotFoundException, NoSuchAlgorithmException {
        PackageInfo info = activity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        Signature[] signatures = info.signatures;
        // Throws if the package reports no signatures; NameNotFoundException reaches the caller
        // when the package is missing.
        if (signatures == null || signatures.length <= 0) {
            throw new IllegalStateException("info.signatures is null or empty : " + signatures);
        }

        // Only the first signature is hashed; "SHA" selects SHA-1, whose 20-byte digest
        // Base64.DEFAULT encodes as 28 characters plus a trailing newline.
        Signature signature = signatures[0];
        MessageDigest md = MessageDigest.getInstance("SHA");
        md.update(signature.toByteArray());
        return Base64.encodeToString(md.digest(), Base64.DEFAULT);
    }

    public static void installBand(Activity activity) {
        try {
            Uri uri = Uri.parse("market://details?id=com.nhn.android.band");
            // When no installed app handles the market scheme, the ActivityNotFoundException is
            // only logged.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            LOGGER.e(e);
        }
    }

    /**
     * Band 가 설치되었는지 유무를 확인한다.
     */
    public static boolean isBandInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.nhn.android.band", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * BandApp 을 실행시킨다.
     */
    public static void moveToBand(Activity activity, String formatUrl) {
        Uri uri = Uri.parse("bandapp://band/" + formatUrl);

        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
