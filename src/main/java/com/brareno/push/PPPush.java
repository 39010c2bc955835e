package com.brareno.push;

import android.content.Context;

import com.brareno.push.internal.PPPushImpl;

/**
 * Push component interface: notifications shown by the SDK and the stored click information.
 */
public interface PPPush {

    /**
     * A lazily created singleton, built the same way as PPAuth.Factory.
     */
    public static class Factory {
        /**
         * volatile makes other threads see a fully constructed instance after the unlocked null
         * check.
         */
        private static volatile PPPush instance;
        public static PPPush getInstance() {
            // The first check avoids locking once created; the second, under the lock, stops two
            // threads from each building an instance.
            if (instance == null) {
                synchronized (PPPush.class) {
                    if (instance == null) {
                        instance = new PPPushImpl();
                    }
                }
            }
            return instance;
        }
    }

    /**
     * 알림 제거. An empty pushType removes every notification of the app.
     */
    public void cancelNotification(Context context, String pushType);

    /**
     * Returns the last clicked push as JSON and removes it; null when there is none.
     */
    public String getPushClickInfo();
}
