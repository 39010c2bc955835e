/*
 * Offerwall contract: a listener setter and a show call that takes an activity, a unit id and tags
 * and returns a boolean.
 */
package com.fendabex.adiscope.offerwall;

import android.app.Activity;

public interface OfferwallAd {
    void setOfferwallAdListener(OfferwallAdListener offerwallAdListener);

    boolean show(Activity activity, String unitId, String[] tags);
}
