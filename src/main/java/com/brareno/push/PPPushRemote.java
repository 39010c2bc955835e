package com.brareno.push;

import android.content.Context;

import com.brareno.base.callback.PPCallback;
import com.brareno.push.api.model.PushTopic;
import com.brareno.push.internal.PPPushRemoteImpl;

import java.util.List;

/**
 * Remote (FCM) push component interface.
 */
public interface PPPushRemote {

    /**
     * A lazily created singleton, built the same way as PPAuth.Factory.
     */
    public static class Factory {
        /**
         * volatile is required for the double-checked locking below to publish the instance
         * safely.
         */
        private static volatile PPPushRemote instance;
        public static PPPushRemote getInstance() {
            if (instance == null) {
                synchronized (PPPushRemote.class) {
                    // Checked again under the lock so only one PPPushRemoteImpl is ever created.
                    if (instance == null) {
                        instance = new PPPushRemoteImpl();
                    }
                }
            }
            return instance;
        }
    }

    /**
     * Sends the push-allow setting to the server and keeps the value it returns.
     */
    public void updatePushAllow(boolean allow);

    /**
     * Remote 푸시 수신 허용 여부; allowed when never set.
     */
    public boolean isPushAllow();

    /**
     * 구독중인 토픽 목록을 서버에서 가져옵니다.
     */
    public void getSubscribedToTopicPush(PPCallback<List<PushTopic>> callback);

    /**
     * Subscribes this device's FCM registration to the topic.
     */
    public void subscribeToTopic(String topic);

    /**
     * Removes this device's FCM registration from the topic.
     */
    public void unsubscribeFromTopic(String topic);

    /**
     * Looks up the device's FCM token.
     */
    public void getPushToken(Context context, PPCallback<String> callback);
}
