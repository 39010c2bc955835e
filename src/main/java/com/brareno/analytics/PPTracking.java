package com.brareno.analytics;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.brareno.app.PPApp;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.device.PPDevice;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequest;

/**
 * Sends tracking events (a category and an action) to the platform server. Sending is fire and
 * forget: a failure is only logged.
 */
public class PPTracking {
    private static PPLogger logger = PPLoggerFactory.getLogger(PPTracking.class);

    /**
     * A lazily created singleton, built the same way as PPAuth.Factory.
     */
    public static class Factory {
        /**
         * volatile makes the double-checked lock publish a fully built instance to other threads.
         */
        private static volatile PPTracking instance;
        public static PPTracking getInstance() {
            if (instance == null) {
                synchronized (PPTracking.class) {
                    if (instance == null) {
                        instance = new PPTracking();
                    }
                }
            }
            return instance;
        }
    }

    /**
     * 통계 이벤트를 서버에 전송합니다.
     *
     * @param category event group, for example "purchase_tracking"
     * @param action   event value; may be a JSON string such as {"order_id":"..."}
     */
    public void logTrackingEvent(Context context, final String category, final String action) {
        logger.i("logTrackingEvent, category : %s, action : %s", category, action);

        try {
            // Works before login too: the access token is added only when a member is logged in,
            // and the udid links the events of one install.
            PPRequest request = new PPRequest(HttpScheme.HTTPS, HttpMethod.POST, "/tracking/events",
                    new TypeToken<JsonResult<Boolean>>() {
                    }, true);
            // Null while the SDK has no context yet, since PPApp.getAppId gives null then.
            request.addParam("app_id", PPApp.getAppId());
            request.addParam("udid", PPDevice.Factory.getInstance().getUdid());
            request.addParam("category", category);
            request.addParam("action", action);

            // Only building and queuing the request fall inside the try; the reply arrives later
            // on the callback.
            PPNetwork.requestCallback(request, new PPCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    logger.d("logTrackingEvent sent, category : %s", category);
                }

                @Override
                public void onFail(PPException e) {
                    // No retry: a failed event is lost after this log line.
                    logger.w("logTrackingEvent failed, category : " + category, e);
                }
            });
        } catch (Throwable t) {
            // Tracking must never break the caller's flow (for example a purchase).
            logger.e("logTrackingEvent error : ", t);
        }
    }
}
