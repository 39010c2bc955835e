/*
 * Handles incoming and clicked push messages and keeps the data the app reads later. notifyPush
 * parses a payload into PPPushMessage, updates the badge, saves any reward, tells the received
 * listener on the main thread, and only then checks permission before posting a notification.
 * clickPush saves the click info and remote id, fires the clicked listener, sends a pending
 * reward, then opens an ad URL or brings the app forward. Click info, click id and reward info
 * live in PPDataCacheManager, and their getters clear them after reading, so each value is
 * consumed once.
 */
package com.brareno.push.internal;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brareno.app.util.PPAppUtil;
import com.brareno.auth.PPAuth;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.util.PPWebUtil;
import com.brareno.eula.PPEula;
import com.brareno.push.PPPush;
import com.brareno.push.PPPushLocal;
import com.brareno.push.PPPushRemote;
import com.brareno.push.api.PPPushApi;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PPPushImpl implements PPPush {
    /**
     * Logger is keyed by the PPPush interface class.
     */
    private static PPLogger logger = PPLoggerFactory.getLogger(PPPush.class);

    /**
     * Broadcast action set on each notification's click intent in PPPushMessage.setContentIntent.
     */
    public static final String ACTION_PUSH_CLICK = "com.brareno.push.click";

    /**
     * Cache keys: click info is written by clickPush and read once by getPushClickInfo, click id
     * pairs clickPush with getAndRemovePushClickId, and reward info is written by setReward and
     * cleared by sendReward on success or by removeReward.
     */
    private static final String KEY_PUSH_CLICK_INFO = "pp_push_click_info";
    private static final String KEY_PUSH_CLICK_ID = "pp_push_click_id";
    private static final String KEY_PUSH_REWARD_INFO = "pp_push_reward_info";

    /**
     * Single-slot listeners: a later setter replaces the earlier one, and null turns the callback
     * off.
     */
    private PPCallback<String> receivedListener;
    private PPCallback<Void> clickedListener;

    /**
     * 알림 제거
     */
    @Override
    public void cancelNotification(Context context, String pushType) {
        logger.i("cancelNotification, pushType : %s", pushType);

        // The tag package:type with id 0 is the one generateNotification posts under, so this
        // removes only that type's notification. An empty or null type clears every notification
        // of this app.
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!TextUtils.isEmpty(pushType)) {
            nm.cancel(context.getPackageName() + ":" + pushType, 0);
        } else {
            nm.cancelAll();
        }
    }

    /**
     * 푸시클릭 정보를 가져오고 삭제
     */
    @Override
    public String getPushClickInfo() {
        logger.i("getPushClickInfoAndRemove");

        // Read-once: a non-empty value is removed before it is returned, so a second call gets
        // null until clickPush stores a new one.
        String pushClicnkInfo = PPDataCacheManager.getString(KEY_PUSH_CLICK_INFO, null);
        if (!TextUtils.isEmpty(pushClicnkInfo)) {
            PPDataCacheManager.remove(KEY_PUSH_CLICK_INFO);
        }

        logger.i("getPushClickInfoAndRemove, pushClicnkInfo : %s", pushClicnkInfo);

        return pushClicnkInfo;
    }

    /**
     * 푸시 메시지 수신 처리
     */
    public void notifyPush(Context context, final String jsonMessage, final String from) {
        try {
            logger.d("Message Received : %s", jsonMessage);

            // An empty or null payload is ignored. Malformed JSON throws from the PPPushMessage
            // constructor and ends in the catch below.
            if (TextUtils.isEmpty(jsonMessage)) return;

            final PPPushMessage pushMessage = new PPPushMessage(context, from, jsonMessage);

            // Badge and reward are handled before the availability check, so a payload that
            // isAvailable rejects can still change the badge count and the stored reward.
            if (checkBadge()) {
                pushMessage.showBadge();
            }

            setReward(jsonMessage);

            if (!pushMessage.isAvailable()) return;

            // The listener runs on the main thread and is posted before checkReceive, so the app
            // hears about pushes that end up not shown. receivedListener is read when the runnable
            // runs, not when it is posted.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (receivedListener != null)
                        receivedListener.onSuccess(pushMessage.getPushInfo().toString());
                }
            });

            // Posting the notification is the last step and needs the checks in checkReceive to
            // pass.
            if (!checkReceive(pushMessage.getPushType(), from)) return;

            pushMessage.generateNotification();
        } catch (Throwable t) {
            logger.e("Message Received Error : ", t);
        }
    }

    /**
     * 리워드 정보 저장 처리
     */
    private void setReward(String jsonMessage) {

        // Stores only when type is "reward" and extra_info is non-empty JSON text holding a reward
        // key. optString returns a nested object as its JSON text, so extra_info may be a string
        // or an object. A later reward push overwrites the saved value.
        try {
            JSONObject jsonObject = new JSONObject(jsonMessage);

            if (!jsonObject.has("type") || !jsonObject.has(("extra_info")))
                return;

            if (!jsonObject.optString("type").equals("reward"))
                return;

            String extra_info = jsonObject.optString("extra_info");
            if (extra_info.isEmpty())
                return;

            JSONObject extraJsonObject = new JSONObject(extra_info);
            if (extraJsonObject.has("reward")) {
                PPDataCacheManager.putString(KEY_PUSH_REWARD_INFO, extraJsonObject.optString("reward"));
            }

        } catch (JSONException e) {
            logger.e("Check Reward Error ", e);
        }
    }

    /**
     * 저장한 리워드 데이터 삭제
     */
    public void removeReward() {
        PPDataCacheManager.remove(KEY_PUSH_REWARD_INFO);
    }

    /**
     * 유저에게 전달한 리워드가 있는경우 리워드 API 호출
     */
    public void sendReward() {

        // With nothing pending, no request is made. The stored text must parse as JSON; its
        // push_id is sent along with the full stored text.
        String strJson = PPDataCacheManager.getString(KEY_PUSH_REWARD_INFO, "");

        if (strJson.isEmpty())
            return;

        try {
            JSONObject json = new JSONObject(strJson);

            logger.i("reward info : " + json);

            PPPushApi.requestPushReward(json.optString("push_id"), strJson, new PPCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    logger.i("reward api result : " + s);
                    // Cleared only on success. On failure the reward stays cached, so a later
                    // sendReward tries again.
                    PPDataCacheManager.remove(KEY_PUSH_REWARD_INFO);
                }

                @Override
                public void onFail(PPException e) {
                    logger.e("reward api result error! : " + e);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 푸시 클릭 처리
     */
    public void clickPush(Context context, final String jsonMessage) {
        try {
            JSONObject pushInfo = new JSONObject(jsonMessage);
            // optLong yields 0 when id is missing or not numeric, and 0 doubles as "no id", so
            // only remote pushes with a real id are recorded.
            long id = pushInfo.optLong("id");

            if ("remote".equals(pushInfo.optString("from")) && id != 0) {
                PPDataCacheManager.putLong(KEY_PUSH_CLICK_ID, id);
            }

            // Info is saved before the listener fires, so a listener that calls getPushClickInfo
            // sees it.
            PPDataCacheManager.putString(KEY_PUSH_CLICK_INFO, pushInfo.toString());

            if (clickedListener != null) {
                clickedListener.onSuccess(null);
            }

            if (pushInfo.optString("type").equals("reward")) {
                sendReward();
            }

            // An ad push with a URL opens the web view and returns without launching the app.
            // Without a URL it falls through to the launch below.
            if ("ad".equals(pushInfo.optString("type"))) {
                String url = pushInfo.optString("url");

                if (!TextUtils.isEmpty(url)) {
                    PPWebUtil.openUrlView(context.getApplicationContext(), url);
                    return;
                }
            }

            // 앱이 foreground 상태이면 바로 리턴
            if (PPAppUtil.isAppForeground(context)) return;

            // When the app is in the background, its launcher activity is started. NEW_TASK is
            // required when starting from the application context, and CLEAR_TOP with SINGLE_TOP
            // reuses an existing instance instead of stacking a new one.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(intent);

        } catch (Throwable t) {
            // Any failure in the steps above is only logged.
            logger.e("Click Push Error: ", t);
        }
    }

    /**
     * 클릭된 푸시 id 를 가져오고 삭제
     */
    public long getAndRemovePushClickId() {
        // 0 means no click was recorded, matching the id != 0 guard in clickPush.
        long pushClickId = PPDataCacheManager.getLong(KEY_PUSH_CLICK_ID, 0);
        if (pushClickId != 0) {
            PPDataCacheManager.remove(KEY_PUSH_CLICK_ID);
        }

        return pushClickId;
    }

    /**
     * Badge 허용 여부 확인
     */
    private boolean checkBadge() {
        // Badges are applied only when PPAuth holds a non-empty access token.
        final String accessToken = PPAuth.Factory.getInstance().getAccessToken();

        if (TextUtils.isEmpty(accessToken)) return false;

        return true;
    }

    /**
     * Push 수신 허용 여부 확인
     */
    private boolean checkReceive(String type, String from) {
        final String accessToken = PPAuth.Factory.getInstance().getAccessToken();

        if (TextUtils.isEmpty(accessToken)) return false;

        // Ad pushes are blocked from 22:00 to 07:59 unless isAdvertiseNightTerm is true, so hour
        // 21 passes while hour 22 or 7 fails. Past that, each source's own allow flag decides.
        if ("ad".equals(type)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            int hour = calendar.get(Calendar.HOUR_OF_DAY);

            if (!PPEula.Factory.getInstance().isAdvertiseNightTerm()
                    && (hour < 8 || hour > 21))
                return false;

            if ("remote".equals(from)) {
                return PPPushRemote.Factory.getInstance().isPushAllow();
            } else {
                return PPPushLocal.Factory.getInstance().isPushAllow();
            }
        } else {
            // Once a token exists, non-ad remote pushes always pass; local ones need the local
            // allow flag.
            if ("remote".equals(from) || PPPushLocal.Factory.getInstance().isPushAllow()) {
                return true;
            }

            return false;
        }
    }

    /**
     * 리스너
     */
    public void setOnReceivedListener(final PPCallback<String> listener) {
        receivedListener = listener;
    }

    public void setOnClickedListener(final PPCallback<Void> listener) {
        clickedListener = listener;
    }
}
