/*
 * Opens a url with an ACTION_VIEW intent, doing nothing for a null context or empty url and
 * logging when no app can handle it.
 */
package com.brareno.base.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;

public class PPWebUtil {
    private static final PPLogger logger = PPLoggerFactory.getLogger(PPWebUtil.class);

    /**
     * Opens the url in the device browser. A non-Activity context starts it in a new task.
     */
    public static void openUrlView(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Android requires NEW_TASK when an activity is started from a context that is not an
        // Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            logger.w("no activity for url %s", e, url);
        }
    }
}
