/*
 * Drops any click that comes within 1000 ms of the previous click, measured with uptimeMillis.
 */
package com.fendabex.adiscope.core.offerwall.adv.widget;

import android.os.SystemClock;
import android.view.View;

/**
 * The type Debounced click listener.
 *
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime = 0;

    @Override
    public final void onClick(View v) {
        long currTime = SystemClock.uptimeMillis();
        long diff = currTime - lastClickTime;
        // The time is updated even for dropped clicks, so steady rapid tapping stays suppressed
        // until a pause longer than one second.
        lastClickTime = currTime;
        if (diff <= 1000) {
            return;
        }
        onDebouncedClick(v);
    }

    /**
     * On debounced click.
     *
     * @param v the v
     */
    public abstract void onDebouncedClick(View v);
}
