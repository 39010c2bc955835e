/*
 * Bridges Unity script calls to PPSdk and sends results back to Unity as text messages. The static
 * helpers build each message as "object|method|part|total|chunk". Bodies longer than 850
 * characters are cut into chunks, and every chunk goes to the "OnEvent2" method of the Unity
 * object "BrareNo", so the Unity side rebuilds a reply from its part and total counters. Most
 * instance methods pass the call to a PPSdk module, along with the Unity activity from
 * PPUnityReflection and a PPUnityCallback built from the Unity callback name. Subclasses implement
 * the abstract operations.
 */
package com.brareno.unity3d;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brareno.PPConfig;
import com.brareno.PPSdk;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.base.manager.PPPermissionManager;
import com.brareno.base.util.PPJsonUtil;
import com.brareno.device.util.PPDeviceUtil;
import com.brareno.unity.PPUnityReflection;
import com.brareno.unity.callback.PPUnityCallback;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Base bridge between Unity script calls and PPSdk; subclasses supply the UI-facing operations,
 * and results go back to Unity through the "BrareNo" object's "OnEvent2" method.
 */
public abstract class PPFacade {
	/**
	 * Static logger shared with subclasses, which log through it directly.
	 */
	protected static PPLogger logger = PPLoggerFactory.getLogger(PPFacade.class);

	/**
	 * Separates object name, method, part index and part count in the header; the body chunk
	 * follows the last separator.
	 */
	private static final String MESSAGE_SPLIT = "|";
	/**
	 * Maximum number of body characters carried by one Unity message.
	 */
	private static final int MESSAGE_LIMIT_LENGTH = 850;

	// unity 전달용 메세지 분할내역 생성
	private static List<String> makeUnityMsgBody(String body) {
		// Cuts the body into consecutive chunks of at most 850 characters, in order. A
		// 2000-character body gives 850, 850 and 300. The loop cuts only while more than 850
		// characters remain and the remainder is added afterwards, so exactly 850 gives one chunk
		// and 1700 gives two.
		List<String> result = new ArrayList<String>();
		// A null or empty body becomes an empty string so the loop can read its length.
		String tmp = TextUtils.isEmpty(body) ? "" : body;

		while (tmp.length() > MESSAGE_LIMIT_LENGTH) {
			result.add(tmp.substring(0, MESSAGE_LIMIT_LENGTH));
			tmp = tmp.substring(MESSAGE_LIMIT_LENGTH);
		}

		// The last chunk is added only for a non-empty body, so an empty body yields an empty
		// list. This reads body itself, and UnityMessage calls this method only with a non-empty
		// body.
		if (body.length() > 0) {
			result.add(tmp);
		}

		return result;
	}

	/**
	 * Sends one Unity message per chunk, in list order, numbering parts from 1. With header
	 * "main|onNewbie|" and three chunks, the first message is "main|onNewbie|1|3|" followed by the
	 * first chunk.
	 */
	private static void sendUnitySplitsMessage(String heads, List<String> messages) {
		for (int i = 0; i < messages.size(); i++) {
			StringBuilder sb = new StringBuilder();
			sb.append(heads);
			sb.append(i + 1).append(MESSAGE_SPLIT).append(messages.size()).append(MESSAGE_SPLIT);
			sb.append(messages.get(i));

			logger.d("[UnitySplitMessage]" + sb.toString());
			// Every message goes to the same Unity object and method; the target object and method
			// named by the caller travel inside the header.
			UnityPlayer.UnitySendMessage("BrareNo", "OnEvent2", sb.toString());
		}

	}

	/**
	 * Builds the "objName|method|" header and sends the body in one or more parts. An empty or
	 * null body still sends exactly one message, "1|1|" with no chunk, so Unity receives something
	 * for every call.
	 */
	public static void UnityMessage(String objName, String method, String body) {
		String field = new StringBuilder().append(objName).append(MESSAGE_SPLIT).append(method).append(MESSAGE_SPLIT).toString();

		if (TextUtils.isEmpty(body)) {
			// body가 없는경우
			UnityPlayer.UnitySendMessage("BrareNo", "OnEvent2", field + "1|1|");
		} else {
			sendUnitySplitsMessage(field, makeUnityMsgBody(body));
		}
	}

	/**
	 * Targets "main", the same object name used by the listeners registered in initialize.
	 */
	public static void UnityMessageToMain(String method, String body) {
		UnityMessage("main", method, body);
	}

	public void initialize(Activity activity) {
		logger.d("initialize");
		// The SDK is initialized with the activity obtained through PPUnityReflection.
		PPSdk.initialize(PPUnityReflection.getUnityActivity());
		// The four listeners report push-received, push-clicked, newbie and retry-purchase events
		// to the "main" Unity object, each under its own method name.
		PPSdk.setOnPushReceivedListener(new PPUnityCallback<>("main", "onPushReceived"));
		PPSdk.setOnPushClickedListener(new PPUnityCallback<>("main", "onPushClicked"));
		PPSdk.setOnNewbieListener(new PPUnityCallback<>("main", "onNewbie"));
		PPSdk.setOnRetryPurchaseListener(new PPUnityCallback<>("main", "onRetryPurchase"));
	}

	/**
	 * Builds a PPConfig from the JSON string sent by Unity, using the Unity activity, and passes
	 * it to PPSdk.setConfig.
	 */
	void setProperties(String jsonStr) {
		logger.d("setProperties");
		PPConfig config = new PPConfig.Builder(PPUnityReflection.getUnityActivity()).setConfigJsonString(jsonStr).build();
		PPSdk.setConfig(config);
	}

	private void errorHandlingForUnity() {
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {

				if (Build.VERSION.SDK_INT < 16) {

					try {
						Class.forName("android.os.AsyncTask");
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Each abstract operation receives the name of the Unity callback; the subclass wraps that
	 * name in a PPUnityCallback for the SDK call.
	 */
	abstract void login(String callback);

	/**
	 * Runs on the calling thread, while login in PPFacadeDirect is posted to the main looper.
	 */
	void autoLogin(String callback) {
		logger.d("autoLogin");
		PPSdk.Member().autoLogin(PPUnityReflection.getUnityActivity(), new PPUnityCallback<>(callback));
	}

	abstract void openMergeToPmangID(String callback);

	abstract void logout(String callback);

	abstract void unregisterAnonymousUser(String callback);

	abstract void certifyValidAccount(String eventCode, String callback);

	abstract void checkMaintenanceBanner(String callback);

	abstract void openPromotionBanner(String callback, String promotion);

	abstract void checkPublisherPolicy(String callback);

	abstract void openTermsAndPolicy(String callback);

	void setPublisherPolicy(boolean isPolicyAgreed) {
		logger.d("setPublisherPolicy");
		PPSdk.Eula().setPublisherPolicy(isPolicyAgreed);
	}

	void setAgreeAllPolicy(boolean isAgreed) {
		logger.d("setAgreeAllPolicy");
		PPSdk.Eula().setAgreeAllPolicy(isAgreed);
	}

	/**
	 * The update is posted to the main looper, so it takes effect only after this method returns.
	 * isAdvertiseTerm, called right after this method, can still return the old value.
	 */
	void setAdvertisePolicy(final boolean adTerm, final boolean adNight) {
		logger.d("setAdvertisePolicy");
		PPSdk.Eula().checkInitialized(); // fails here, on the caller's thread, rather than in the posted update
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				PPSdk.Eula().updateAdvertiseAgree(adTerm, adNight);
			}
		});
	}

	boolean isAdvertiseTerm() {
		return PPSdk.Eula().isAdvertiseTerm();
	}

	boolean isAdvertiseNightTerm() {
		return PPSdk.Eula().isAdvertiseNightTerm();
	}

	abstract void openPersonCert(String callback, String eventCode);

	abstract void openDashboard(String callback);

	abstract void shareInvitation(boolean ntc, String callback);

	/**
	 * Passes the full profile to the callback unchanged, unlike getProfile, which adds the
	 * requested type.
	 */
	void getProfileAll(String callback) {
		logger.d("getProfileAll");
		PPSdk.Member().getProfile(new PPUnityCallback(callback));
	}

	abstract void openProfile(final String type, String callback);

	/**
	 * Serializes the profile map with Gson and appends a profile_type fragment before calling
	 * sendSuccessMessage. For type "basic", the text ", "profile_type":"basic"" follows the
	 * serialized map, so Unity can tell which profile type answered.
	 */
	void getProfile(final String type, final String callback) {
		logger.d("getProfile:" + type);
		PPSdk.Member().getProfile(type, new PPUnityCallback<Map<String, String>>(callback) {
			@Override
			public void onSuccess(Map<String, String> object) {
				sendSuccessMessage(PPGsonManager.getInstance().toJson(object) + String.format(Locale.getDefault(), ", \"profile_type\":\"%s\"", type));
			}
		});
	}

	void setPushAllow(boolean isAllow) {
		logger.d("setPushAllow : " + isAllow);
		PPSdk.PushRemote().updatePushAllow(isAllow);
	}

	boolean isPushAllow() {
		logger.d("isPushAllow");
		return PPSdk.PushRemote().isPushAllow();
	}

	/**
	 * Remote topic calls go straight to PushRemote; only getSubscribedToTopicPush sends a result
	 * back to Unity.
	 */
	void getSubscribedToTopicPush(String callback) {
		PPSdk.PushRemote().getSubscribedToTopicPush(new PPUnityCallback<>(callback));
	}

	void subscribeToTopicPush(String topic) {
		PPSdk.PushRemote().subscribeToTopic(topic);
	}

	void unsubscribeFromTopicPush(String topic) {
		PPSdk.PushRemote().unsubscribeFromTopic(topic);

	}

	/**
	 * Sets the local push setting held by PushLocal, separate from the remote setting changed by
	 * setPushAllow.
	 */
	void setLocalPushAllow(boolean isAllow) {
		logger.d("setLocalPushAllow : " + isAllow);
		PPSdk.PushLocal().setPushAllow(isAllow);
	}

	boolean isLocalPushAllow() {
		logger.d("isLocalPushAllow");
		return PPSdk.PushLocal().isPushAllow();
	}

	/**
	 * id is the key that cancelAlarm later passes to cancelPush for the same notification.
	 */
	void registerAlarm(int id, long updatedTime, String txt) {
		logger.d("registerAlarm");
		PPSdk.PushLocal().registerPush(PPUnityReflection.getUnityActivity(), id, updatedTime, txt);
	}

	void cancelAlarm(int id) {
		logger.d("cancelAlarm");
		PPSdk.PushLocal().cancelPush(PPUnityReflection.getUnityActivity(), id);
	}

	String getPushClickInfo() {
		logger.d("getPushClickInfo");
		return PPSdk.Push().getPushClickInfo();
	}

	void cancelNotification(String pushId) {
		logger.d("cancelNotification");
		PPSdk.Push().cancelNotification(PPUnityReflection.getUnityActivity(), pushId);
	}

	void setBadgeCount(int count, long interval) {
		logger.d("setBadgeCount, count: %d, intervalTime: %d", count, interval);
		PPSdk.Badge().setBadgeCount(PPUnityReflection.getUnityActivity(), count, interval);
	}

	int getBadgeCount() {
		logger.d("getBadgeCount");
		return PPSdk.Badge().getBadgeCount();
	}

	/**
	 * The convenience overloads default isLandscape to false and serverId to null, then all call
	 * the four-argument abstract purchase.
	 */
	void purchase(String productId, String callback) {
		purchase(productId, false, null, callback);
	}

	void purchase(String productId, boolean isLandscape, String callback) {
		purchase(productId, isLandscape, null, callback);
	}

	void purchase(String productId, String serverId, String callback) {
		purchase(productId, false, serverId, callback);
	}

	abstract void purchase(String productId, boolean isLandscape, String serverId, String callback);

	abstract void purchase(String productId, boolean isLandscape, String serverId, String serverQuery, String custom, String callback);

	void finishPurchase(String json, String callback) {
		logger.d("finishPurchase");
		PPSdk.Purchase().finishPurchase(PPUnityReflection.getUnityActivity(), json, new PPUnityCallback<>(callback));
	}

	void retryUnfinishedPurchase(String callback) {
		logger.d("retryUnfinishedPurchase");
		PPSdk.Purchase().retryUnfinishedPurchase(PPUnityReflection.getUnityActivity(), new PPUnityCallback<>(callback));
	}

	/**
	 * Converts the data JSON into a map and sends it through Auth().request with the given method
	 * and auth flag. On success the response text gets ","path":"<path>"" appended, so Unity can
	 * match the reply to the request path.
	 */
	void request(final String path, final String data, String method, boolean needAuth, String extraValue, final String callback) {
		logger.d("request");
		Map<String, Object> map = PPJsonUtil.convertJSONString(data);
		PPSdk.Auth().request(method, path, map, needAuth, new PPUnityCallback<String>(callback) {
			@Override
			public void onSuccess(String object) {
				sendSuccessMessage(object + String.format(Locale.getDefault(), ",\"path\":\"%s\"", path));
			}
		});
	}

	abstract void checkPPPermissions(String callback, String permissions);

	abstract void grantPermissions(String callback, String permissions, boolean isFinish, String message);

	abstract void openCustomerCenter(String category, String callback);

	void exportContacts(String callback) {
		logger.d("exportContacts");
		PPSdk.Member().exportContacts(PPUnityReflection.getUnityActivity(), new PPUnityCallback<>(callback));
	}

	/**
	 * Posted to the main looper, while exportContacts calls the SDK on the caller's thread.
	 */
	void checkDeviceContacts(final String callback) {
		logger.d("checkDeviceContacts");
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				PPSdk.Member().checkDeviceContacts(PPUnityReflection.getUnityActivity(), new PPUnityCallback<>(callback));
			}
		});
	}

	/**
	 * Passes the key straight to the Device module and returns its value unchanged.
	 */
	String getInfoFromDevice(String key) {
		logger.d("getInfoFromDevice:" + key);
		String value = PPSdk.Device().getInfoFromDevice(key);
		return value;
	}

	boolean checkSMSEnable() {
		logger.d("checkSMSEnable");
		return PPDeviceUtil.isAvailableSMS(PPUnityReflection.getUnityActivity());
	}

	void loginByExternProvider(String callback, String provider, String externalUid, String externalAccessToken, String gender, String birth) {
		logger.d("loginByExternProvider");
		PPSdk.External().login(PPUnityReflection.getUnityActivity(), provider, externalUid, externalAccessToken, gender, birth, new PPUnityCallback<>(callback));
	}

	public void logoutByExternProvider(String callback, String provider) {
		logger.d("logoutByExternProvider");
		PPSdk.External().logout(PPUnityReflection.getUnityActivity(), provider, new PPUnityCallback<>(callback));
	}

	public void unregisterMemberByExternProvider(String callback, String provider) {
		logger.d("unregisterMemberByExternProvider");
		PPSdk.External().unregister(PPUnityReflection.getUnityActivity(), provider, new PPUnityCallback<>(callback));
	}

	public void revokeMemberByExternProvider(String callback, String provider) {
		logger.d("revokeMemberByExternProvider");
		PPSdk.External().revoke(provider, new PPUnityCallback<>(callback));
	}

	boolean hasPermission(String permission) {
		logger.d("hasPermission, permission: %s", permission);
		return PPPermissionManager.hasPermission(PPUnityReflection.getUnityActivity(), permission);
	}

	void setExternReferrer() {

	}

	void logTrackingEvent(String category, String action) {
		logger.d("logTrackingEvent, category: %s, action: %s", category, action);
		PPSdk.Tracking().logTrackingEvent(PPUnityReflection.getUnityActivity(), category, action);
	}

	/**
	 * The token is delivered through the callback, not returned.
	 */
	void getPushToken(final String callback) {
		logger.d("getPushToken");
		PPSdk.PushRemote().getPushToken(PPUnityReflection.getUnityActivity(), new PPUnityCallback<>(callback));
	}
}
