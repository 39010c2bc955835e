package com.fendabex.adiscope.core.offerwall.adv.widget;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

/**
 * The type Debounced item click listener.
 *
 */
public abstract class DebouncedItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * A single listener instance shares this timestamp across all items, so a tap on one item also
     * suppresses taps on other items for one second.
     */
    private long lastClickTime = 0;

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long currTime = SystemClock.uptimeMillis();
        long diff = currTime - lastClickTime;
        lastClickTime = currTime;
        // Taps no more than 1000 ms after the previous tap, including ignored taps, are dropped.
        // The very first tap always passes, because diff starts from uptime.
        if (diff <= 1000) {
            return;
        }
        onDebouncedItemClick(parent, view, position, id);
    }

    /**
     * On debounced item click.
     *
     * @param parent   the parent
     * @param view     the view
     * @param position the position
     * @param id       the id
     */
    public abstract void onDebouncedItemClick(AdapterView<?> parent, View view, int position, long id);
}
