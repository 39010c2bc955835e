/*
 * Implements the abstract PPFacade operations by passing each one to the matching PPSdk module.
 * Each call receives the Unity activity from PPUnityReflection and a PPUnityCallback built from
 * the callback name. Thirteen operations are posted to the main looper, so they run later on the
 * UI thread, after the Unity call has returned. Logout, unregisterAnonymousUser,
 * certifyValidAccount and both purchase methods call the SDK directly on the caller's thread.
 * Because of the posting, parameters used inside a posted Runnable are declared final so the
 * Runnable can capture them.
 */
package com.brareno.unity3d;

import android.os.Handler;
import android.os.Looper;

import com.brareno.PPSdk;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.base.manager.PPPermissionManager;
import com.brareno.unity.PPUnityReflection;
import com.brareno.unity.callback.PPUnityCallback;

import java.util.Locale;
import java.util.Map;

public class PPFacadeDirect extends PPFacade {

	/**
	 * Posted to the main looper; the login result reaches Unity only through the named callback.
	 */
	void login(final String callback) {
		logger.d("login");
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				PPSdk.Member().login(PPUnityReflection.getUnityActivity(), new PPUnityCallback<>(callback));
			}
		});
	}

	void openMergeToPmangID(final String callback) {
		logger.d("openMergeToPmangID");
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				PPSdk.Member().merge(PPUnityReflection.getUnityActivity(), new PPUnityCallback<>(callback));
			}
		});
	}

	/**
	 * Called on the caller's thread with no posting, unlike login.
	 */
	void logout(String callback) {
		logger.d("logout");
		PPSdk.Member().logout(PPUnityReflection.getUnityActivity(), new PPUnityCallback<>(callback));
	}

	void unregisterAnonymousUser(String callback) {
		logger.d("unregisterAnonymousUser");
		PPSdk.Member().unregisterAnonymous(PPUnityReflection.getUnityActivity(), new PPUnityCallback<>(callback));
	}

	void certifyValidAccount(String eventCode, String callback) {
		logger.d("certifyValidAccount");
		PPSdk.Member().certifyValidAccount(PPUnityReflection.getUnityActivity(), eventCode, new PPUnityCallback<>(callback));
	}

	/**
	 * Posted like the other operations, but without a log line.
	 */
	void checkMaintenanceBanner(final String callback) {
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {

				PPSdk.Banner().checkMaintenanceBanner(PPUnityReflection.getUnityActivity(), new PPUnityCallback<>(callback));
			}
		});
	}

	void openPromotionBanner(final String callback, final String promotion) {
		logger.d("openPromotionBanner");
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				PPSdk.Banner().openPromotionBanner(PPUnityReflection.getUnityActivity(), promotion, new PPUnityCallback<>(callback));
			}
		});
	}

	void checkPublisherPolicy(final String callback) {
		logger.d("checkPublisherPolicy");
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				PPSdk.Eula().checkPublisherPolicy(PPUnityReflection.getUnityActivity(), new PPUnityCallback<>(callback));
			}
		});
	}

	void openTermsAndPolicy(final String callback) {
		logger.d("openTermsAndPolicy");
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				PPSdk.Eula().openTermsAndPolicy(PPUnityReflection.getUnityActivity(), new PPUnityCallback<>(callback));
			}
		});
	}

	void openPersonCert(final String callback, final String eventCode) {
		logger.d("openPersonCert");
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				PPSdk.Auth().openPersonCert(PPUnityReflection.getUnityActivity(), eventCode, new PPUnityCallback<>(callback));
			}
		});
	}

	void openDashboard(final String callback) {
		logger.d("openDashboard");
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				PPSdk.Member().openDashboard(PPUnityReflection.getUnityActivity(), new PPUnityCallback<>(callback));
			}
		});
	}

	void shareInvitation(final boolean ntc, final String callback) {
		logger.d("shareInvitation");
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				PPSdk.Member().shareInvitation(PPUnityReflection.getUnityActivity(), ntc, new PPUnityCallback<>(callback));
			}
		});
	}

	/**
	 * Adds the same profile_type fragment as getProfile in PPFacade, so Unity gets both replies in
	 * one shape whichever path fetched the profile.
	 */
	void openProfile(final String type, final String callback) {
		logger.d("openProfile:" + type);
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				PPSdk.Member().openProfile(PPUnityReflection.getUnityActivity(), type, new PPUnityCallback<Map<String, String>>(callback) {
					@Override
					public void onSuccess(Map<String, String> object) {
						sendSuccessMessage(PPGsonManager.getInstance().toJson(object) + String.format(Locale.getDefault(), ", \"profile_type\":\"%s\"", type));
					}
				});
			}
		});
	}

	void openCustomerCenter(final String category, final String callback) {
		logger.d("openCustomerCenter");
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				PPSdk.CustomerCenter().openCustomerCenter(PPUnityReflection.getUnityActivity(), category, new PPUnityCallback<>(callback));
			}
		});
	}

	/**
	 * Runs on the calling thread; serverId can be null when a base-class overload supplied the
	 * default.
	 */
	void purchase(String productId, boolean isLandscape, String serverId, String callback) {
		logger.d("purchase");
		PPSdk.Purchase().purchase(PPUnityReflection.getUnityActivity(), productId, isLandscape, serverId, new PPUnityCallback(callback));
	}

	/**
	 * Same as the four-argument purchase, with serverQuery and custom passed through unchanged to
	 * the SDK.
	 */
	void purchase(String productId, boolean isLandscape, String serverId, String serverQuery, String custom, String callback) {
		logger.d("purchase ci");
		PPSdk.Purchase().purchase(PPUnityReflection.getUnityActivity(), productId, isLandscape, serverId, serverQuery, custom, new PPUnityCallback(callback));
	}

	void checkPPPermissions(final String callback, String permissions) {
		logger.d("checkPermissions : " + permissions);
		// Splits a colon-separated list into permission names before posting.
		// "android.permission.CAMERA:android.permission.RECORD_AUDIO" gives two entries, while an
		// empty string gives one empty entry.
		final String[] arrayPermissions = permissions.split(":");

		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				PPPermissionManager.checkPPPermissions(PPUnityReflection.getUnityActivity(), arrayPermissions, new PPUnityCallback<>(callback));
			}
		});
	}

	void grantPermissions(final String callback, String permissions, final boolean isFinish, final String message) {
		logger.d("grantPermissions : " + permissions);
		// Uses the same colon-separated format as checkPPPermissions.
		final String[] arrayPermissions = permissions.split(":");

		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Turns each two-character backslash-n sequence in the message into a real line
				// break, so text like "Line1\nLine2" sent from Unity shows as two lines.
				PPPermissionManager.grantPermissions(PPUnityReflection.getUnityActivity(), arrayPermissions, isFinish, message.replace("\\n", "\n"), new PPUnityCallback<>(callback));
			}
		});
	}

}
