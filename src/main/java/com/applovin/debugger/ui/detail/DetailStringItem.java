package com.applovin.debugger.ui.detail;

import android.text.SpannedString;

import com.applovin.ui.list.ListItemViewModel;

/**
 * View model that represents a single detail text item in a list.
 */
public class DetailStringItem
        extends ListItemViewModel {
    /**
     * Both texts are fixed at construction, and this item keeps the base selectability.
     */
    public DetailStringItem(final String title,
                            final String description) {
        super(ViewType.RIGHT_DETAIL);

        this.title = new SpannedString(title);
        this.detailText = new SpannedString(description);
    }
}
