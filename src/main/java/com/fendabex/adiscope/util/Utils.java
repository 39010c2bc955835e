/*
 * Static helpers for several unrelated jobs. They read and write strings and longs in one
 * app-private preferences file, convert dp and sp to pixels, and open a URL in an external app.
 * They also describe the host app and device. Most device and app facts are computed lazily and
 * cached in static fields for the life of the process. getUserAgent gathers them into a single
 * cached UserAgent. The remaining helpers validate e-mail text, parse and format numbers, and
 * check whether the app's package is in a foreground process.
 */
package com.fendabex.adiscope.util;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.Toast;

import com.fendabex.adiscope.core.device.AdiscopeLogger;
import com.fendabex.adiscope.core.model.UserAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
	private static Nson nson;
	/**
	 * Synchronized on the class, so concurrent first calls still create one shared Nson; NRest
	 * uses it to turn request objects into JSON bodies.
	 */
	public static synchronized Nson getNson() {
		if(nson == null) nson = new Nson();
		return nson;
	}

	public static String loadString(Context context, String name)
	{
		// A missing key reads as an empty string. All four preference helpers share the same file,
		// so a key must keep one value type.
		SharedPreferences pref = context.getSharedPreferences("adiscope", Context.MODE_PRIVATE);
		return pref.getString(name, "");
	}

	public static void saveString(Context context, String name, String value)
	{
		SharedPreferences pref = context.getSharedPreferences("adiscope", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(name, value);
		// commit writes synchronously on the calling thread before returning; its success flag is
		// ignored.
		edit.commit();
	}

	public static long loadLong(Context context, String name)
	{
		SharedPreferences pref = context.getSharedPreferences("adiscope", Context.MODE_PRIVATE);
		// A missing key reads as 0, so a stored 0 cannot be told apart from no value.
		return pref.getLong(name, 0);
	}

	public static void saveLong(Context context, String name, long value)
	{
		SharedPreferences pref = context.getSharedPreferences("adiscope", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putLong(name, value);
		edit.commit();
	}

	public static int convertDpToPixel(Context context, float dp) {
		Resources resources = context.getResources();
		// The float result is truncated toward zero: 10 dp at density 2.625 gives 26.25, returned
		// as 26.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
	}

	public static int convertSpToPixel(Context context, float sp) {
		Resources resources = context.getResources();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.getDisplayMetrics());
	}

	public static boolean openUrl(Context context, String url) {
		try {
			AdiscopeLogger.debug("openUrl:" + url);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK lets the activity start from a non-Activity context such as the application
			// context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse(url));
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			// No app can handle the URI: a short toast shows the string resource named
			// nps_browser_not_found, then the method falls through to return false.
			Toast.makeText(context, context.getString(ResId.getStringId(context, "nps_browser_not_found")), Toast.LENGTH_SHORT).show();
		} catch (Throwable t) {
			AdiscopeLogger.error("Error in openUrl : " + t);
		}
		return false;
	}

	private static UserAgent userAgent;
	public static UserAgent getUserAgent(Context context) {
		// Built once from the first context passed in and reused afterward, so later locale or
		// configuration changes are not reflected.
		if(userAgent == null) {
			userAgent = generateUserAgent(context);
		}
		return userAgent;
	}

	private static UserAgent generateUserAgent(Context context) {
		UserAgent userAgent = new UserAgent();

		userAgent.setOs("android");
		userAgent.setOsVersion(Build.VERSION.RELEASE);
		userAgent.setSdkVersion(getSdkVersion());
		userAgent.setModel(Build.MODEL);
		userAgent.setLocale(getPrimaryLocale(context));
		userAgent.setLocation(getPrimaryCountry(context));
		userAgent.setInstallerName(getInstallerName(context));
		userAgent.setPackageName(getPackageName(context));
		userAgent.setVersionCode(getVersionCode(context));
		userAgent.setVersionName(getVersionName(context));
		userAgent.setMinSdkVersion(getMinSdkVersion(context));
		userAgent.setTargetSdkVersion(getTargetSdkVersion(context));

		return userAgent;
	}

	private static String primaryLocale;
	public static String getPrimaryLocale(Context context) {
		// Cached after the first call. On API 24+ the first entry of the locale list is used, and
		// an empty list gives an empty string.
		if (primaryLocale == null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				LocaleList list = context.getResources().getConfiguration().getLocales();
				if (list != null && list.size() > 0) {
					primaryLocale = list.get(0).toString();
				} else {
					primaryLocale = "";
				}
			} else {
				primaryLocale = context.getResources().getConfiguration().locale.toString();
			}
		}
		return primaryLocale;
	}

	private static String primaryCountry;
	public static String getPrimaryCountry(Context context) {
		if (primaryCountry == null) {
			// On API 24+ only the country code of the first locale is kept, e.g. KR from ko_KR.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				LocaleList list = context.getResources().getConfiguration().getLocales();
				if (list != null && list.size() > 0) {
					primaryCountry = list.get(0).getCountry();
				} else {
					primaryCountry = "";
				}
			} else {
				primaryCountry = context.getResources().getConfiguration().locale.toString();
			}
		}
		return primaryCountry;
	}

	private static String installerName;
	public static String getInstallerName(Context context) {
		if (installerName == null) {
			try {
				// The package manager returns null when the installer is unknown. A null leaves
				// the cache unset, so the lookup repeats on the next call, while an exception
				// caches the text error for good.
				installerName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
			} catch (Throwable t) {
				AdiscopeLogger.error("getInstallerName fail : " + t);
				installerName = "error";
			}
		}
		return installerName;
	}

	public static String getPackageName(Context context) {
		return context != null ? context.getPackageName() : "" ;
	}

	public static String getVersionName(Context context) {
		String version = "";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// A missing package prints the stack trace and leaves the empty string.
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public static String getVersionCode(Context context) {
		int version = 0;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// The int versionCode is returned as text, "0" when the package lookup fails.
			version = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return String.valueOf(version);
	}

	public static String getTargetSdkVersion(Context context) {
		int version = context != null && context.getApplicationInfo() != null ? context.getApplicationInfo().targetSdkVersion : 0;
		return String.valueOf(version);
	}

	public static String getMinSdkVersion(Context context) {
		// ApplicationInfo.minSdkVersion exists only from API 24, so older devices and a null
		// context report "0".
		int version = context != null && context.getApplicationInfo() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? context.getApplicationInfo().minSdkVersion : 0;
		return String.valueOf(version);
	}

	private static final String EMAIL_REGEX = "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$";

	public static boolean emailValidate(final String email) {
		if (TextUtils.isEmpty(email))  return false;
		Pattern pattern = Pattern.compile(EMAIL_REGEX, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(email);
		return matcher.find();
	}

	public static boolean isApplicationInForeground(Context context) {
		// Looks for this package among the foreground application processes
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
			// Only processes at FOREGROUND importance count; one process can host several
			// packages, hence the scan of pkgList.
			if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				for (String activeProcess : processInfo.pkgList) {
					if (activeProcess.equals(context.getPackageName())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static int convertStringToInt(String str) {
		try {
			// Keeps only the digits before the first dot: "12.7" gives 12. A string with no dot,
			// one starting with a dot, a null string or unparsable text all end at 0.
			if (str.indexOf(".") > 0) {
				return Integer.parseInt(str.substring(0, str.indexOf(".")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static String convertMicroSecToSec(Long sec) {
		String microsec = sec.toString();
		String ret = "0";
		// Places a decimal point three digits from the right, i.e. the value divided by 1000 as
		// text: 7 gives 0.007, 45 gives 0.045, 12345 gives 12.345.
		switch (microsec.length()) {
			case 0: ret = "0";
				break;
			case 1: ret = "0.00"+microsec;
				break;
			case 2: ret = "0.0"+microsec;
				break;
			case 3: ret = "0."+microsec;
				break;
			default:
				StringBuilder sb = new StringBuilder(microsec);
				sb.insert(microsec.length()-3, ".");
				ret = sb.toString();
				break;
		}

		return ret;
	}

	public static String convertCount(int position, int size) {
		// position is zero-based and shown one-based: (2, 10) gives 3/10.
		StringBuilder sb = new StringBuilder().append(String.valueOf(position+1)).append("/").append(String.valueOf(size));
		return sb.toString();
	}

	public static String getSdkVersion() {
		return "2.0.5.0";
	}
}
