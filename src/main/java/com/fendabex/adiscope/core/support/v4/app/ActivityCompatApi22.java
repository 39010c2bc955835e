/*
 * Returns the activity's referrer by calling Activity.getReferrer directly.
 */
package com.fendabex.adiscope.core.support.v4.app;

import android.app.Activity;
import android.net.Uri;

class ActivityCompatApi22 {
    public static Uri getReferrer(Activity activity) {
        return activity.getReferrer();
    }
}
