/*
 * Implements the auth manager: setup, login through the Band app or a web activity, and
 * token-backed API calls whose results go back through listener callbacks. The constructor reads
 * an optional properties file from external storage to set logging and the API mode. init must run
 * before the other calls, because it creates SessionPreferences and starts
 * AccessTokenHandlerThread, which the API methods use for the stored token and user key. The
 * annotations on these methods are what the proxy handlers match against their advice pairs. A
 * login result comes either through onActivityResult with request code 100, where the code is
 * exchanged via TokenCodeListener, or through token renewal via RenewLoginListener.
 */
package com.peldatia.android.bandsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.peldatia.android.bandsdk.activity.BandAuthWebActivity;
import com.peldatia.android.bandsdk.aop.annotation.AsyncCallback;
import com.peldatia.android.bandsdk.aop.annotation.PreventBeforeInit;
import com.peldatia.android.bandsdk.cache.DelayedCacheInfo;
import com.peldatia.android.bandsdk.constant.BandConstants;
import com.peldatia.android.bandsdk.constant.BandConstants.ApiMode;
import com.peldatia.android.bandsdk.constant.BandConstants.ResultCode;
import com.peldatia.android.bandsdk.listener.BandJsonListener;
import com.peldatia.android.bandsdk.listener.BandLoginListener;
import com.peldatia.android.bandsdk.log.BandLogger;
import com.peldatia.android.bandsdk.log.BandLoggerFactory;
import com.peldatia.android.bandsdk.network.BandApiRest;
import com.peldatia.android.bandsdk.network.BandProtocols;
import com.peldatia.android.bandsdk.network.XapiProtocols;
import com.peldatia.android.bandsdk.reponse.ApiResult;
import com.peldatia.android.bandsdk.util.BandPackageUtils;
import com.peldatia.android.bandsdk.util.BandStringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

final class BandAuthManagerImpl implements BandAuthManager {

	/**
	 * These fields are package-private so that TokenCodeListener and RenewLoginListener can reach
	 * them. tokenManager and preferences stay null until init runs.
	 */
	BandLogger logger;
	AccessTokenHandlerThread tokenManager;
	SessionPreferences preferences;

	private boolean initialized = false;

	private BandConstants.ApiMode apiMode;

	private String clientId;
	private String redirectUri;
	private DelayedCacheInfo cacheInfo;
	private boolean loggable;

	BandAuthManagerImpl() {
		loggable = false;
		this.logger = BandLoggerFactory.getLogger(BandAuthManagerImpl.class);

		apiMode = BandConstants.ApiMode.REAL;
		cacheInfo = new DelayedCacheInfo();

		Properties properties = new Properties();
		// The properties file is optional. When it is absent, apiMode stays REAL and loggable
		// stays false.
		File sdCard = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/band-sdk.properties");
		InputStream in = null;

		try {
			if (sdCard.exists()) {
				in = new FileInputStream(sdCard);
				properties.load(in);

				this.loggable = Boolean.valueOf(properties.getProperty("loggable", "false"));
				// valueOf throws IllegalArgumentException on an unknown name. The catch below then
				// leaves apiMode as REAL, but loggable has already been updated from the file.
				this.apiMode = BandConstants.ApiMode.valueOf(properties.getProperty("apiMode", BandConstants.ApiMode.REAL.name()));
			}
		} catch (Exception e1){
			e1.printStackTrace();
		}finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Uses the installed Band app when its version name compares at or above "3.0.0". Otherwise,
	 * or if anything on that path throws, it falls back to BandAuthWebActivity. Both paths use
	 * request code 100, which is the only code onActivityResult handles.
	 */
	void startBandAuth(Activity activity, BandLoginListener loginListener) {
		//밴드앱이 설치되었으면 밴드를 띄워 인증을 진행함.

		if (BandPackageUtils.isBandInstalled(activity)) {
			String bandVersionName = BandPackageUtils.getBandVersionName(activity);
			if (bandVersionName != null) {
				try {
					// This is a plain String comparison, character by character. For example,
					// "3.2.1".compareTo("3.0.0") is positive, so the app path is taken.
					int i = bandVersionName.compareTo("3.0.0");
					if(i >= 0) {
						Intent intent = new Intent("com.nhn.android.band.THIRDPARTY_AUTH");
						String packageName = BandPackageUtils.getBandPackageName(apiMode);
						intent.setPackage(packageName);
						intent.putExtra("client_id", clientId);
						intent.putExtra("response_type", "code");
						if(tokenManager.getRedirectUri() != null && tokenManager.getRedirectUri().length() > 0) {
							intent.putExtra("scope", tokenManager.getRedirectUri());
						}
						activity.startActivityForResult(intent, 100);
						// Returning here skips the web fallback. Only an exception thrown before
						// this point lets the code fall through to it.
						return;
					}
				} catch (Exception e) {
					logger.e(e);
				}
			}
		}
		// Reached when the app is missing, its version name is null or compares below "3.0.0", or
		// the app path threw.
		try {
			Intent intent = new Intent(activity, BandAuthWebActivity.class);
			String appKeyHash = BandPackageUtils.getApplicationKeyHash(activity);
			Uri authUrl = Uri.parse(BandProtocols.getBandAuthUrl(clientId, redirectUri, appKeyHash));
			intent.setData(authUrl);
			activity.startActivityForResult(intent, 100);
		} catch (Exception e) {
			logger.e(e);
			// Only a failure on the web path is reported to the listener. Exceptions on the app
			// path are only logged.
			ApiResult error = ApiResult.createError(ResultCode.UNKNOWN_SDK_ERROR, e.getMessage());
			loginListener.onFail(error.toJSONObject());
		}
	}

	/**
	 * A success sends the JSON to onSuccess and anything else sends it to onError, both in the
	 * same toJSONObject form.
	 */
	private static void notifyJsonResult(ApiResult apiResult, BandJsonListener callback) {
		boolean result = apiResult.isSuccess();
		JSONObject json = apiResult.toJSONObject();
		if (result) {
			callback.onSuccess(json);
		} else {
			callback.onError(json);
		}
	}

	/**
	 * Unlike notifyJsonResult, success carries no payload. It is static and protected so that
	 * TokenCodeListener can reuse it.
	 */
	protected static void notifyLoginResult(ApiResult apiResult, BandLoginListener callback) {
		if (apiResult.isSuccess()) {
			callback.onSuccess();
		} else {
			JSONObject errorObject = apiResult.toJSONObject();
			callback.onFail(errorObject);
		}
	}

	final boolean isLoggable() {
		return loggable;
	}

	final BandConstants.ApiMode getApiMode() {
		return apiMode;
	}

	/**
	 * Returns the token thread created in init, so this is null before init has run.
	 */
	final AuthHandler getAuthHandler() {
		return tokenManager;
	}

	@AsyncCallback(retryAfterRenewToken = true)
	@PreventBeforeInit
	@Override
	public final void callBandApi(String apiPath, Map params, BandJsonListener callback) {

		String accessToken = tokenManager.getStoredAccessToken();

		StringBuffer buff = new StringBuffer();
		// The query is built as host, apiPath, '?', then access_token, then each entry of params
		// in map iteration order. params must not be null. An empty map adds only the access
		// token.
		buff.append(XapiProtocols.getApiHost(true)).append(apiPath).append('?');
		BandStringUtils.addParam(buff, "access_token", accessToken);
		for (Map.Entry<String, Object> param : (Set<Map.Entry>) params.entrySet()) {
			BandStringUtils.addParam(buff, param.getKey(), param.getValue());
		}

		// The request runs synchronously within this method, and its ApiResult goes straight to
		// notifyJsonResult.
		ApiResult result = new BandApiRest(buff.toString(), accessToken, preferences.getUserKey()).doWork();
		notifyJsonResult(result, callback);
	}

	@Override
	public final void debugStatus() {
		throw new UnsupportedOperationException();
	}

	@AsyncCallback(retryAfterRenewToken = true)
	@PreventBeforeInit
	@Override
	public final void disconnect(BandJsonListener callback) {
		String accessToken = tokenManager.getStoredAccessToken();

		String path = BandProtocols.disconnect(accessToken);
		ApiResult apiResult = new BandApiRest(path, accessToken, preferences.getUserKey()).doWork();
		notifyJsonResult(apiResult, callback);
	}

	@AsyncCallback(invokeCacheManager = true, retryAfterRenewToken = true)
	@PreventBeforeInit
	@Override
	public final void getAccessToken(BandJsonListener callback) {
		String accessToken = tokenManager.getStoredAccessToken();
		String path = BandProtocols.checkAccessToken(accessToken);
		ApiResult apiResult = new BandApiRest(path, accessToken, preferences.getUserKey()).doWork();
		// On success, the server's check response is replaced by {"access_token": stored token},
		// so the callback receives the token itself.
		if (apiResult.isSuccess()) {
			Map<String, Object> map = new HashMap<>();
			map.put("access_token", tokenManager.getStoredAccessToken());
			JSONObject resultData = new JSONObject(map);
			apiResult = ApiResult.createSuccess(resultData);
		}
		notifyJsonResult(apiResult, callback);
	}

	/**
	 * 내 프로필을 받아온다.
	 * @param callback
	 */
	@AsyncCallback(checkAccessTokenRenew = true, retryAfterRenewToken = true)
	@PreventBeforeInit
	@Override
	public final void getProfile(BandJsonListener callback) {

		String accessToken = tokenManager.getStoredAccessToken();
		String path = XapiProtocols.profile(accessToken);
		ApiResult apiResult = new BandApiRest(path, accessToken, preferences.getUserKey()).doWork();
		// Any "extra" object in a successful profile overrides apiMode and loggable, and is then
		// removed from the data before the listener sees it.
		if (apiResult.isSuccess()) {
			JSONObject resultData = apiResult.getResultData();
			try {
				if (resultData.has("extra")) {
					JSONObject extraObj = resultData.getJSONObject("extra");
					if (extraObj.has("api_mode")) {
						String apiModeValue = extraObj.optString("api_mode", "REAL");
						apiMode = ApiMode.valueOf(apiModeValue);
					}
					if (extraObj.has("loggable")) {
						loggable = extraObj.optBoolean("loggable", false);

					}
					resultData.remove("extra");
				}
			} catch (JSONException e) {
				logger.e(e);
				apiMode = ApiMode.REAL;
				loggable = false;
			}

			// The listener is notified before the user key is saved, so reading preferences inside
			// onSuccess still returns the previous key.
			callback.onSuccess(apiResult.toJSONObject());

			// If the response has no user_key, null is stored.
			String userKey = resultData.optString("user_key", null);
			preferences.setUserKey(userKey);
			return;
		}

		notifyJsonResult(apiResult, callback);
	}

	@AsyncCallback(retryAfterRenewToken = true)
	@PreventBeforeInit
	@Override
	public final void getProfile(String userKey, BandJsonListener callback) {
		String accessToken = tokenManager.getStoredAccessToken();
		String path = XapiProtocols.profile(accessToken, userKey);
		ApiResult apiResult = new BandApiRest(path, accessToken, preferences.getUserKey()).doWork();
		notifyJsonResult(apiResult, callback);
	}

	@Override
	public final void init(Context context, String clientId, String clientSecret, String redirectUri) {

		// Each call replaces preferences and starts a new token thread. The client secret is held
		// only by that thread, not by this class.
		this.initialized = true;
		this.clientId = clientId;
		this.redirectUri = redirectUri;

		this.preferences = new SessionPreferences(context);

		this.tokenManager = new AccessTokenHandlerThread(preferences, clientId, clientSecret, redirectUri);
		tokenManager.start();
	}

	@Override
	public final boolean isInitialized() {
		return initialized;
	}

	@AsyncCallback
	@PreventBeforeInit
	@Override
	public final void login(Activity activity, BandLoginListener loginListener) {

		//저장된 토큰이 있다면, 즉 기존의 로그인이 있다면, 기존의 토큰을 체크하여 유효하면 그대로 로그인 사용
		if (!BandStringUtils.isEmpty(tokenManager.getStoredAccessToken())) {

			// The stored token is validated by fetching the profile. If that succeeds, login
			// finishes with no UI.
			String accessToken = tokenManager.getStoredAccessToken();
			String path = XapiProtocols.profile(accessToken);
			ApiResult apiResult = new BandApiRest(path, accessToken, preferences.getUserKey()).doWork();
			if (apiResult.isSuccess()) {
				loginListener.onSuccess();
				return;
			}

			//토큰 갱신을 시도
			if (apiResult.isInvalidTokenError()) {
				// An invalid-token error hands off to renewal. RenewLoginListener falls back to
				// startBandAuth if renewal fails. Any other profile error falls through to full
				// authorization below.
				tokenManager.delegateBandListenerForRenewingAccessToken(accessToken, new RenewLoginListener(this, loginListener, activity));
				return;
			}
		}

		//밴드 인증을 실행, 밴드 앱 설치 및 버전에 따라 다른 방식으로 호출됨.
		startBandAuth(activity, loginListener);
	}

	@AsyncCallback
	@PreventBeforeInit
	@Override
	public final void logout(BandJsonListener callback) {
		//logout은 모든 저장된 정보를 제거한다.
		cacheInfo.reset();//caching data deleted first.
		// Removes every stored key, including the encrypted tokens, issue time and user key.
		preferences.clearAll();
		ApiResult apiResult = ApiResult.createSuccess("success");
		callback.onSuccess(apiResult.toJSONObject());
	}

	@Override
	public final void moveToInstallBand(Activity activity) {
		BandPackageUtils.installBand(activity);
	}

	@AsyncCallback(retryAfterRenewToken = true)
	@PreventBeforeInit
	@Override
	public final void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent,
			BandLoginListener listener) {

		// Request code 100 comes from both startBandAuth paths. Any other request code is reported
		// as a cancel.
		switch (requestCode) {
			case 100:
				switch (resultCode) {
					// Result code 1000 carries an authorization code, 1001 means cancel and 1002
					// means failure. Any other result code under request 100 notifies the listener
					// of nothing.
					case 1000:
						//call the profile api for obtaining the user_key

						String code = intent.getStringExtra("code");
						tokenManager.requestTokenFromCode(code, new TokenCodeListener(this, listener));
						break;

					case 1001:
						listener.onCancel();
						break;

					case 1002:
						// The message is "error:<e>, errorDescription:<d>" when both extras are
						// present. Otherwise it is, for example, "auth result code :1002".
						StringBuilder appendError = new StringBuilder();
						if(intent != null) {
							String error = intent.getStringExtra("error");
							String error_description = intent.getStringExtra("error_description");
							if(error != null && error_description != null) {
								appendError.append("error:").append(error).append(", errorDescription:").append(error_description);
							} else {
								appendError.append("auth result code :").append(resultCode);
							}
						} else {
							appendError.append("auth result code :").append(resultCode);
						}
						final ApiResult errorResult = ApiResult.createError(ResultCode.BAND_APP_AUTH_FAILURE, appendError.toString());

						listener.onFail(errorResult.toJSONObject());
						break;
				}
				break;

			default:
				listener.onCancel();
				break;
		}
	}
}
