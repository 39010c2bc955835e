package com.brareno.push;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.brareno.auth.PPAuth;
import com.brareno.base.PPBase;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.push.internal.PPPushImpl;
import com.brareno.push.internal.PPPushRemoteImpl;

import org.json.JSONObject;

import java.util.Map;

/**
 * FCM messaging service: a data message is handed to PPPushImpl as a "remote" push, and a new
 * token is registered with the server when a member is logged in. Needs a manifest entry with the
 * com.google.firebase.MESSAGING_EVENT intent filter.
 */
public class PPPushService extends FirebaseMessagingService {
    private static PPLogger logger = PPLoggerFactory.getLogger(PPPushService.class);

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // A null message is treated like one with no data.
        Map<String, String> data = message == null ? null : message.getData();
        logger.d("onMessageReceived : %s", data);

        // Messages with no data payload are ignored; only data messages become SDK notifications.
        if (data == null || data.isEmpty()) return;

        Context context = getApplicationContext();
        // Must run before notifyPush, since showing a notification needs the data cache and image
        // loader.
        initialize(context);

        // The data keys are the push message keys ("type", "title", "content", ...).
        String jsonMessage = new JSONObject(data).toString();
        ((PPPushImpl) PPPush.Factory.getInstance()).notifyPush(context, jsonMessage, "remote");
    }

    @Override
    public void onNewToken(String token) {
        logger.d("onNewToken : %s", token);

        Context context = getApplicationContext();
        // Initialized before the login check, because the login state is read from the SDK.
        initialize(context);

        // Tokens are registered per member; without a login the next login registers it.
        if (!PPAuth.Factory.getInstance().isLogin()) return;

        ((PPPushRemoteImpl) PPPushRemote.Factory.getInstance()).registerPushToken(context, new PPCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                logger.d("registerPushToken : %s", result);
            }

            @Override
            public void onFail(PPException e) {
                logger.w("registerPushToken fail", e);
            }
        });
    }

    /**
     * The service can start in a process where the app never initialized the SDK; the data cache
     * and image loader are needed to show a notification. Repeated calls do nothing more.
     */
    private void initialize(Context context) {
        PPBase.Factory.getInstance().initialize(context);
    }
}
