/*
 * Schedules local pushes as AlarmManager alarms that broadcast ACTION_PUSH_LOCAL to PPReceiver. It
 * also keeps a JSON map of every scheduled push in PPDataCacheManager so they can be rescheduled
 * or cancelled later. Each push is keyed by its int pushId, which is also the PendingIntent
 * request code, so registering the same id replaces the earlier alarm and saved entry.
 * reRegisterPush rebuilds alarms from the saved absolute fire times. The local allow flag stored
 * here is read by PPPushImpl.checkReceive.
 */
package com.brareno.push.internal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.gson.reflect.TypeToken;
import com.brareno.PPReceiver;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.push.PPPushLocal;
import com.brareno.push.model.PushSaveData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PPPushLocalImpl implements PPPushLocal {
    private static PPLogger logger = PPLoggerFactory.getLogger(PPPushLocal.class);

    public static final String ACTION_PUSH_LOCAL = "com.brareno.push.local";

    private final static String KEY_LOCAL_PUSH = "pp_local_push_msg";
    private final static String KEY_LOCAL_PUSH_ALLOW = "isLocalPushAllow";

    /**
     * Local 푸시 수신 허용 설정
     * true: 푸시 수신
     * false: 푸시 비허용
     */
    @Override
    public void setPushAllow(boolean isAllow) {
        logger.i("updatePushAllow, allow : %b", isAllow);

        // Stored as the text true or false; isPushAllow compares against "true".
        PPDataCacheManager.putString(KEY_LOCAL_PUSH_ALLOW, Boolean.toString(isAllow));
    }

    /**
     * Local 푸시 수신 허용 설정 여부 확인
     */
    @Override
    public boolean isPushAllow() {
        // An unset flag counts as allowed, so after removePushAllow local pushes are allowed
        // again.
        return "true".equals(PPDataCacheManager.getString(KEY_LOCAL_PUSH_ALLOW, "true"));
    }

    /**
     * 푸시 수신 허용 정보 제거
     */
    public void removePushAllow() {
        PPDataCacheManager.remove(KEY_LOCAL_PUSH_ALLOW);
    }

    /**
     * 로컬 푸시 메시지를 등록합니다.
     */
    @Override
    public void registerPush(Context context, int pushId, long delay, String message) {
        logger.i("registerPush, pushId : %d, intervalTime : %d, jsonMessage : %s", pushId, delay, message);

        // Writes the pushId into the payload as id. If the message is not valid JSON, it is
        // scheduled unchanged.
        try {
            JSONObject jsonObject = new JSONObject(message);
            jsonObject.put("id", pushId);
            message = jsonObject.toString();
        } catch (JSONException e) {
            logger.e("invalid jsonMessage format: ", e);
        }

        Intent intent = new Intent(context, PPReceiver.class);
        intent.setAction(ACTION_PUSH_LOCAL);
        intent.putExtra("push_id", pushId);
        intent.putExtra("message", message);

        // Using pushId as the request code together with FLAG_CANCEL_CURRENT replaces any earlier
        // pending broadcast for this id, so re-registering an id keeps one alarm.
        PendingIntent sender = PendingIntent.getBroadcast(context, pushId, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // delay is relative, but the absolute fire time is what gets saved. For example, now =
        // 1,000,000 and delay = 60,000 give a saved aliveTime of 1,060,000.
        long nextTime = System.currentTimeMillis() + delay;
        am.set(AlarmManager.RTC_WAKEUP, nextTime, sender);

        logger.d("Local push registered , pushId : %d, intervalTime :%d, jsonMessage %s", pushId, delay, message);

        savePushMsg(pushId, nextTime, message);
    }

    /**
     * 로컬 푸시를 해제합니다.
     */
    @Override
    public void cancelPush(Context context, int pushId) {
        logger.i("cancelPush, pushId : %d", pushId);

        // PendingIntent matching ignores extras, so an intent with only the class and action still
        // matches the one registerPush made for this request code.
        Intent intent = new Intent(context, PPReceiver.class);
        intent.setAction(ACTION_PUSH_LOCAL);

        // FLAG_CANCEL_CURRENT 로 기존 PendingIntent 를 취소해 알람이 발생하지 않게 함
        PendingIntent.getBroadcast(context, pushId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_NO_CREATE);

        logger.d("Local push cancel, pushId : %d", pushId);

        removePushMsg(pushId);
    }

    /**
     * 저장된 pushId 로 정보를 읽어 로컬 푸시가 유효하면 등록합니다.
     * 만료되면 취소하고, 저장된 정보를 삭제합니다.
     */
    public void reRegisterPush(Context context) {
        // Each registerPush or cancelPush call reloads and rewrites the cache, not this map, so
        // iterating it is unaffected. An aliveTime 5,000 ms ahead gives delay 5,000 and a fresh
        // alarm; a past aliveTime gives a negative delay, and the entry is dropped.
        Map<Integer, PushSaveData> data = getPushMsg();

        for (Integer pushId : data.keySet()) {
            PushSaveData result = data.get(pushId);
            long delay = result.getAliveTime() - System.currentTimeMillis();

            if (delay < 0) {
                cancelPush(context, pushId);
            } else {
                registerPush(context, pushId, delay, result.getJsonMessage());
            }
        }
    }

    public void cancelAllPush(Context context) {
        Map<Integer, PushSaveData> data = getPushMsg();
        for (Integer pushId : data.keySet()) {
            cancelPush(context, pushId);
        }
    }

    private void savePushMsg(int pushId, long aliveTime, String message) {
        // Read-modify-write of the whole map; an existing entry with the same id is overwritten.
        Map<Integer, PushSaveData> data = getPushMsg();
        data.put(pushId, new PushSaveData(pushId, aliveTime, message));
        PPDataCacheManager.putString(KEY_LOCAL_PUSH, PPGsonManager.getInstance().toJson(data));
    }

    public void removePushMsg(int pushId) {
        Map<Integer, PushSaveData> data = getPushMsg();
        data.remove(pushId);
        PPDataCacheManager.putString(KEY_LOCAL_PUSH, PPGsonManager.getInstance().toJson(data));
    }

    private Map<Integer, PushSaveData> getPushMsg() {
        String saved = PPDataCacheManager.getString(KEY_LOCAL_PUSH, null);
        if (saved == null) {
            return new HashMap<Integer, PushSaveData>();
        }

        // The TypeToken restores the Integer keys that Gson writes as JSON strings.
        return PPGsonManager.getInstance().fromJson(
                saved,
                new TypeToken<Map<Integer, PushSaveData>>() {
                }.getType());
    }
}
