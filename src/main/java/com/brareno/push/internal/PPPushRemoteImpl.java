/*
 * Implements the push remote by combining server API calls, the shared data cache and Firebase
 * Messaging. Push permission is kept in the cache as a "true"/"false" string. updatePushAllow and
 * registerPushToken write it from server responses, and isPushAllow reads it. registerPushToken
 * gets the FCM token through getPushToken, then uses the cached token and its update time to
 * decide whether to send it to the server. Topic calls go straight to Firebase, with a suffix that
 * depends on the active API server.
 */
package com.brareno.push.internal;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessaging;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.exception.PPException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.network.PPNetwork;
import com.brareno.network.model.PPApiServer;
import com.brareno.push.PPPushRemote;
import com.brareno.push.api.PPPushApi;
import com.brareno.push.api.model.PushTopic;
import com.brareno.push.api.model.RegisterTokenResult;
import com.brareno.push.util.PPFcmUtil;

import java.util.List;
import java.util.Locale;

public class PPPushRemoteImpl implements PPPushRemote{

	private static PPLogger logger = PPLoggerFactory.getLogger(PPPushRemote.class);

	private static final String KEY_PUSH_ALLOW = "isPushAllow";

	private static final String KEY_PUSH_TOKEN = "pp_push_token";
	private static final String KEY_PUSH_TOKEN_UPT_DT = "pp_push_token_upt_dt";

	@Override
	public void updatePushAllow(boolean allow) {
		logger.i("updatePushAllow, allow : %b", allow);
		PPPushApi.updatePushAllow(allow, new PPCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean returnedPushAllow) {
				setPushAllow(returnedPushAllow);
			}
		});
	}

	@Override
	public boolean isPushAllow() {
		// With nothing stored, the default "true" makes push allowed, so removePushAllow returns
		// the flag to allowed.
		return "true".equals(PPDataCacheManager.getString(KEY_PUSH_ALLOW, "true"));
	}

	@Override
	public void getSubscribedToTopicPush(PPCallback<List<PushTopic>> callback) {
		PPPushApi.requestSubscribedToTopic(callback);
	}

	@Override
	public void subscribeToTopic(String topic) {
		PPApiServer apiServer = PPNetwork.getApiServer();
		//Topic 하나로 Local, Dev owernal 서버 사용하기 위함
		if (apiServer != PPApiServer.REAL) {
			String suffix = apiServer.name().toLowerCase(Locale.getDefault());
			topic = topic + "_" + suffix;
		}
		FirebaseMessaging.getInstance().subscribeToTopic(topic);
	}

	@Override
	public void unsubscribeFromTopic(String topic) {
		PPApiServer apiServer = PPNetwork.getApiServer();
		//Topic 하나로 Local, Dev owernal 서버 사용하기 위함
		if (apiServer != PPApiServer.REAL) {
			String suffix = apiServer.name().toLowerCase(Locale.getDefault());
			topic = topic + "_" + suffix;
		}
		FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
	}

	private void setPushAllow(boolean isAllow) {
		PPDataCacheManager.putString(KEY_PUSH_ALLOW, Boolean.toString(isAllow));
	}

	public void removePushAllow() {
		PPDataCacheManager.remove(KEY_PUSH_ALLOW);
	}

	public void registerPushToken(final Context context, final PPCallback<Boolean> callback) {

		// The wrapper carries the caller's callback, and every success path below reports through
		// onOriginalSuccess. The result is FALSE only when no token was obtained.
		getPushToken(context, new PPCallbackWrapped<Boolean, String>(callback) {

			@Override
			public void onSuccess(final String token) {
				logger.d("response fcm token : %s", token);

				if (TextUtils.isEmpty(token)) {
					logger.d("fcm token null");
					super.onOriginalSuccess(Boolean.FALSE);
					return;
				}

				// Seconds, the same unit stored under KEY_PUSH_TOKEN_UPT_DT and compared below.
				final long curtime = System.currentTimeMillis() / 1000;

				if (token.equals(PPDataCacheManager.getString(KEY_PUSH_TOKEN, null))) {
					logger.d("fcm token compare");
					// A stored time less than 86400 seconds old skips the server call. With the
					// token saved at 1000 and now at 50000, 50000 - 86400 is below 1000, so TRUE
					// is returned at once. A different token always goes to the server.
					long oldTokenUpdateTime = PPDataCacheManager.getLong(KEY_PUSH_TOKEN_UPT_DT, 0);

					//gcm token 을 마지막으로 갱신한 시점으로부터 하루가 지나지 않았음.
					if (curtime - 60 * 60 * 24 < oldTokenUpdateTime) {
						logger.d("You have not updated your token in less than 24 hours.");
						super.onOriginalSuccess(Boolean.TRUE);
						return;
					}
				}

				final String tokenInLambda = token;
				PPPushApi.registerPushToken(token, new PPCallbackWrapped<Boolean, RegisterTokenResult>(mOriginal) {
					@Override
					public void onSuccess(RegisterTokenResult result) {
						// Token and time are cached only when the server confirms registration, so
						// an unregistered token is sent again next time. The allow flag is updated
						// in either case.
						if (result.isRegister()) {
							PPDataCacheManager.putString(KEY_PUSH_TOKEN, tokenInLambda);
							PPDataCacheManager.putLong(KEY_PUSH_TOKEN_UPT_DT, curtime);
						}
						setPushAllow(result.isC2dmNotificationYn());
						super.onOriginalSuccess(Boolean.TRUE);
					}
				});
			}

			@Override
			public void onFail(PPException ex) {
				logger.w(ex.getMessage(), ex);
				super.onFail(ex);
			}
		});
	}

	/**
	 * Clearing both keys makes the next registerPushToken contact the server even if the token is
	 * unchanged.
	 */
	public void deletePushToken() {
		PPDataCacheManager.remove(KEY_PUSH_TOKEN);
		PPDataCacheManager.remove(KEY_PUSH_TOKEN_UPT_DT);
	}

	@Override
	public void getPushToken(Context context, final PPCallback<String> callback) {
		PPFcmUtil.getFcmToken(context, callback);
	}
}
