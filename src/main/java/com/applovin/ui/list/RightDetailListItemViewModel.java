/*
 * Builds a fixed right-detail list row through the nested Builder, whose setters each return the
 * builder so calls can be chained. The private constructor copies the builder's values into the
 * base title and colors and into this class's selection and accessory fields. Values that are
 * never set keep the builder defaults: black text, not selectable and accessory resource 0.
 */
package com.applovin.ui.list;

import android.graphics.Color;
import android.text.SpannedString;

/**
 * A {@link ListItemViewModel} where the detail text is displayed on the right hand side.
 */
public class RightDetailListItemViewModel
        extends ListItemViewModel
{
    final boolean selectable;

    final int accessoryResource;
    final int accessoryColor;

    final String contentDescription;

    /**
     * Private, so instances come only from Builder.build.
     */
    private RightDetailListItemViewModel(final Builder builder)
    {
        // RIGHT_DETAIL makes getLayoutResource return the right-detail layout.
        super( ViewType.RIGHT_DETAIL );
        this.title = builder.text;
        this.textColor = builder.textColor;

        this.detailText = builder.detailText;
        this.detailTextColor = builder.detailTextColor;

        this.selectable = builder.selectable;
        this.accessoryResource = builder.accessoryResource;
        this.accessoryColor = builder.accessoryColor;

        this.contentDescription = builder.contentDescription;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }

    @Override
    public boolean isSelectable()
    {
        // Overrides the base default of false.
        return selectable;
    }

    @Override
    public int getAccessoryResource()
    {
        // 0 hides the accessory, because ListItemViewHolder shows it only for values above 0.
        return accessoryResource;
    }

    @Override
    public int getAccessoryColor()
    {
        return accessoryColor;
    }

    // region Overrides

    @Override
    public String toString()
    {
        // Only the title and detail text are printed.
        return "RightDetailListItemViewModel{"
                + "text=" + title
                + ", detailText=" + detailText
                + "}";
    }

    // endregion

    public static class Builder
    {
        SpannedString text;
        SpannedString detailText;

        int textColor = Color.BLACK;
        int detailTextColor = Color.BLACK;

        boolean selectable;

        int accessoryResource;
        int accessoryColor = 0;

        String contentDescription;

        public Builder setText(String plaintext)
        {
            // The plain string becomes the view model's title.
            this.text = new SpannedString( plaintext );
            return this;
        }

        public Builder setDetailText(String detailText)
        {
            // Wraps the string and hands it to the SpannedString overload, so both forms are
            // stored the same way.
            return setDetailText( new SpannedString( detailText ) );
        }

        public Builder setDetailText(SpannedString richtext)
        {
            this.detailText = richtext;
            return this;
        }

        public Builder setAccessoryResource(int accessoryResourceId)
        {
            this.accessoryResource = accessoryResourceId;
            return this;
        }

        public Builder setAccessoryColor(int color)
        {
            this.accessoryColor = color;
            return this;
        }

        public RightDetailListItemViewModel build()
        {
            return new RightDetailListItemViewModel( this );
        }
    }
}
