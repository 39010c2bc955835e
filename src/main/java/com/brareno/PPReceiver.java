package com.brareno;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brareno.badge.PPBadge;
import com.brareno.badge.internal.PPBadgeImpl;
import com.brareno.base.PPBase;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.push.PPPush;
import com.brareno.push.PPPushLocal;
import com.brareno.push.internal.PPPushImpl;
import com.brareno.push.internal.PPPushLocalImpl;

/**
 * Receives the SDK's own broadcasts: a delayed badge count, a local push alarm, a notification
 * click, and boot completion (alarms do not survive a reboot, so saved ones are set again).
 */
public class PPReceiver extends BroadcastReceiver {
    private static PPLogger logger = PPLoggerFactory.getLogger(PPReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast with no action is ignored before any set-up.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        logger.d("onReceive, action : %s", action);

        // The process may have been started just for this broadcast, so the data cache is set up
        // first.
        PPBase.Factory.getInstance().initialize(context);

        // An action matching none of the four branches does nothing beyond the initialize above.
        if (PPBadgeImpl.ACTION_BADGE.equals(action)) {
            // Missing extra gives a count of 0.
            int badgeCount = intent.getIntExtra("badge_count", 0);
            ((PPBadgeImpl) PPBadge.Factory.getInstance()).notifyBadgeCount(context, badgeCount);

        } else if (PPPushLocalImpl.ACTION_PUSH_LOCAL.equals(action)) {
            // The alarm has fired, so it is no longer one to restore after a reboot.
            if (intent.hasExtra("push_id")) {
                ((PPPushLocalImpl) PPPushLocal.Factory.getInstance()).removePushMsg(intent.getIntExtra("push_id", 0));
            }
            ((PPPushImpl) PPPush.Factory.getInstance()).notifyPush(context, intent.getStringExtra("message"), "local");

        } else if (PPPushImpl.ACTION_PUSH_CLICK.equals(action)) {
            ((PPPushImpl) PPPush.Factory.getInstance()).clickPush(context, intent.getStringExtra("push_click_info"));

        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            ((PPPushLocalImpl) PPPushLocal.Factory.getInstance()).reRegisterPush(context);
            ((PPBadgeImpl) PPBadge.Factory.getInstance()).reRegisterBadge(context);
        }
    }
}
