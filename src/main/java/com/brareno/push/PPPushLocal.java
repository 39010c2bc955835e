package com.brareno.push;

import android.content.Context;

import com.brareno.push.internal.PPPushLocalImpl;

/**
 * Local (alarm) push component interface.
 */
public interface PPPushLocal {

    /**
     * A lazily created singleton, built the same way as PPAuth.Factory.
     */
    public static class Factory {
        /**
         * volatile keeps the unlocked read in getInstance from seeing a partly built instance.
         */
        private static volatile PPPushLocal instance;
        public static PPPushLocal getInstance() {
            if (instance == null) {
                synchronized (PPPushLocal.class) {
                    // Checked again under the lock so concurrent first calls create only one
                    // PPPushLocalImpl.
                    if (instance == null) {
                        instance = new PPPushLocalImpl();
                    }
                }
            }
            return instance;
        }
    }

    /**
     * Local 푸시 수신 허용 설정
     */
    public void setPushAllow(boolean isAllow);

    /**
     * Local 푸시 수신 허용 여부; allowed when never set.
     */
    public boolean isPushAllow();

    /**
     * 로컬 푸시 메시지를 등록합니다.
     *
     * @param pushId  id of the push; registering the same id again replaces it
     * @param delay   delay in milliseconds
     * @param message push message JSON
     */
    public void registerPush(Context context, int pushId, long delay, String message);

    /**
     * 로컬 푸시를 해제합니다.
     */
    public void cancelPush(Context context, int pushId);
}
