/*
 * Manages the launcher badge count. setBadgeCount either broadcasts the count at once or schedules
 * a one-shot RTC alarm that fires a broadcast to PPReceiver carrying the count, and saves the
 * count and fire time as JSON in the data cache. notifyBadgeCount sends the badge-update broadcast
 * and stores the last count, which getBadgeCount reads back, defaulting to 0. reRegisterBadge
 * reloads the saved schedule and either re-arms it for the time that is left or drops it once that
 * time has passed.
 */
package com.brareno.badge.internal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.gson.reflect.TypeToken;
import com.brareno.PPReceiver;
import com.brareno.app.util.PPAppUtil;
import com.brareno.badge.PPBadge;
import com.brareno.badge.model.BadgeSaveData;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.manager.PPGsonManager;

import java.lang.reflect.Type;

public class PPBadgeImpl implements PPBadge {
    public static final String ACTION_BADGE = "com.brareno.badge";
    private static final int REQ_BADGE_CODE = 2488;
    private static final String KEY_BADGE = "pp_badge";
    private static final String KEY_BADGE_COUNT = "pp_badge_count";
    private static PPLogger logger = PPLoggerFactory.getLogger(PPBadge.class);

    @Override
    public void setBadgeCount(Context context, int badgeCount, long timeMillis) {
        logger.i("setBadgeCount, count : %d, intervalTime : %d", badgeCount, timeMillis);

        // Runs first so the saved schedule data is cleared before either branch records new state.
        cancelBadgeCount(context);

        // Zero means show now. A negative value takes the alarm branch with a fire time already
        // past, which AlarmManager delivers right away.
        if (timeMillis == 0) {
            notifyBadgeCount(context, badgeCount);
        } else {
            Intent intent = new Intent(context, PPReceiver.class);
            intent.setAction(ACTION_BADGE);
            intent.putExtra("badge_count", badgeCount);

            // FLAG_CANCEL_CURRENT replaces any earlier intent with the same request code, so only
            // the newest count is delivered.
            PendingIntent badgeActionIntent = PendingIntent.getBroadcast(context, REQ_BADGE_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // Absolute wall-clock fire time. For example, now 1,000,000 ms plus 5,000 gives
            // 1,005,000, which is also the value saved for reRegisterBadge.
            long aliveTime = System.currentTimeMillis() + timeMillis;
            am.set(AlarmManager.RTC, aliveTime, badgeActionIntent);

            saveBadgeData(badgeCount, aliveTime);
        }
    }

    @Override
    public int getBadgeCount() {
        return PPDataCacheManager.getInt(KEY_BADGE_COUNT, 0);
    }

    private void cancelBadgeCount(Context context) {
        logger.i("cancelBadge");
        Intent intent = new Intent(context, PPReceiver.class);
        intent.setAction(ACTION_BADGE);
        // cancels a pending badge broadcast, if one exists
        PendingIntent.getBroadcast(context, REQ_BADGE_CODE, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_CANCEL_CURRENT);

        // Removing the saved schedule means a later reRegisterBadge finds nothing to restore.
        PPDataCacheManager.remove(KEY_BADGE);
    }

    public void notifyBadgeCount(Context context, int badgeCount) {
        // tell the launcher the new badge count
        Intent deleteIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        deleteIntent.putExtra("badge_count_package_name", context.getPackageName());
        deleteIntent.putExtra("badge_count_class_name", PPAppUtil.getLauncherClassName(context));
        deleteIntent.putExtra("badge_count", badgeCount);
        context.sendBroadcast(deleteIntent);

        // getBadgeCount returns this stored count; clearing KEY_BADGE marks that no schedule is
        // pending.
        PPDataCacheManager.putInt(KEY_BADGE_COUNT, badgeCount);
        PPDataCacheManager.remove(KEY_BADGE);
    }

    public void reRegisterBadge(Context context) {
        BadgeSaveData badgeData = getBadgeData();
        if (badgeData == null) {
            return;
        }

        // Remaining delay. For example, a saved fire time of 1,005,000 at now 1,002,000 gives
        // 3,000 ms to re-arm. Exactly 0 goes to the else branch, where setBadgeCount then notifies
        // immediately.
        long time = badgeData.getAliveTime() - System.currentTimeMillis();

        if (time < 0) {
            cancelBadgeCount(context);
        } else {
            setBadgeCount(context, badgeData.getCount(), time);
        }
    }

    private void saveBadgeData(int badgeCount, long aliveTime) {
        BadgeSaveData data = new BadgeSaveData(badgeCount, aliveTime);
        PPDataCacheManager.putString(KEY_BADGE, PPGsonManager.getInstance().toJson(data));
    }

    private BadgeSaveData getBadgeData() {
        // A null result means nothing was saved, which reRegisterBadge treats as no schedule to
        // restore.
        String string = PPDataCacheManager.getString(KEY_BADGE, null);

        if (string == null) {
            return null;
        }

        Type type = new TypeToken<BadgeSaveData>() {
        }.getType();
        return (BadgeSaveData) PPGsonManager.getInstance().fromJson(string, type);
    }
}
