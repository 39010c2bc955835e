package com.applovin.ui.list;

import android.text.SpannedString;

/**
 * A section is a divider for list items showing non-selectable labels.
 */
public class SectionListItemViewModel extends ListItemViewModel
{
    public SectionListItemViewModel(String heading)
    {
        // Inherits isSelectable returning false, so headings cannot be selected. The title color
        // stays black.
        super( ViewType.SECTION );
        this.title = new SpannedString( heading );
    }

    // region Overrides

    @Override
    public String toString()
    {
        return "SectionListItemViewModel{"
                + "text=" + title
                + "}";
    }

    // endregion
}
