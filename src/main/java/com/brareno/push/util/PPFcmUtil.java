package com.brareno.push.util;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;

/**
 * FCM helpers.
 */
public class PPFcmUtil {
    private static PPLogger logger = PPLoggerFactory.getLogger(PPFcmUtil.class);

    /**
     * Looks up this app instance's FCM registration token. An empty token is passed on as it is;
     * a lookup error becomes onFail.
     */
    public static void getFcmToken(Context context, PPCallback<String> callback) {
        String token;
        try {
            // Any throwable, including a Firebase that was not initialized, is turned into onFail
            // instead of escaping to the caller.
            token = FirebaseMessaging.getInstance().getToken();
        } catch (Throwable t) {
            logger.w("getFcmToken fail", t);
            // -1 is the error code given for every token lookup failure.
            callback.onFail(new PPException(-1, "fcm token lookup failed", t));
            return;
        }

        // The token is logged in full at debug level.
        logger.d("getFcmToken : %s", token);
        callback.onSuccess(token);
    }
}
