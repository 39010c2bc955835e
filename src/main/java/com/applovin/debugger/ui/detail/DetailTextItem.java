/*
 * Holds a title fixed at construction and asks the session store for the detail text on every
 * getDetailText call, so the detail can change between rebinds while the title stays the same.
 */
package com.applovin.debugger.ui.detail;

import android.content.Context;
import android.text.SpannedString;

import com.applovin.ui.list.ListItemViewModel;
import com.applovin.impl.sdk.AppLovinText;

/**
 * View model that represents a single detail text item in a list.
 */
public class DetailTextItem
        extends ListItemViewModel {
    private final Context context;
    private final AppLovinText.SessionStore source;

    public DetailTextItem(final AppLovinText.SessionStore source, final Context context) {
        super(ViewType.RIGHT_DETAIL);
        this.source = source;
        this.context = context;
        this.title = new SpannedString(source.getTitle());
    }

    @Override
    public boolean isSelectable() {
        // Returning true lets the list enable and dispatch taps for this row.
        return true;
    }

    @Override
    public SpannedString getDetailText() {
        return new SpannedString(source.getDetailText(context));
    }
}
