package com.brareno.badge;

import android.content.Context;

import com.brareno.badge.internal.PPBadgeImpl;

/**
 * Launcher badge component interface.
 */
public interface PPBadge {

    /**
     * A lazily created singleton, built the same way as PPAuth.Factory.
     */
    public static class Factory {
        /**
         * Volatile, so a thread that skips the lock on the first null check still sees a fully
         * built instance.
         */
        private static volatile PPBadge instance;
        public static PPBadge getInstance() {
            if (instance == null) {
                synchronized (PPBadge.class) {
                    // Checked again under the lock, so two threads that both passed the first
                    // check build only one instance.
                    if (instance == null) {
                        instance = new PPBadgeImpl();
                    }
                }
            }
            return instance;
        }
    }

    /**
     * 런처 배지 숫자를 설정합니다.
     *
     * @param badgeCount count shown on the launcher icon
     * @param timeMillis delay in milliseconds; 0 shows the count right away
     */
    public void setBadgeCount(Context context, int badgeCount, long timeMillis);

    /**
     * Returns the last count sent to the launcher, 0 if none.
     */
    public int getBadgeCount();
}
