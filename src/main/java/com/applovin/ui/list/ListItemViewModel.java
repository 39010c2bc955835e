package com.applovin.ui.list;

import android.graphics.Color;
import android.text.SpannedString;

import com.applovin.sdk.R;

/**
 * This is the base view model for list items.
 */
public abstract class ListItemViewModel
{
    protected ViewType     type;
    protected SpannedString title;
    protected SpannedString detailText;

    protected int textColor       = Color.BLACK;
    protected int detailTextColor = Color.BLACK;

    // region Public

    /**
     * Returns the total number of view types that can exist.
     */
    public static int getViewTypeCount()
    {
        // COUNT is not a real item type. Its value, 4, equals the number of real types (0 to 3),
        // so every getViewType result is below this count.
        return ViewType.COUNT.getValue();
    }

    // endregion

    public ListItemViewModel(final ViewType type)
    {
        this.type = type;
    }

    /**
     * @return Whether the item can be selected; {@code false} by default.
     */
    public boolean isSelectable()
    {
        return false;
    }

    /**
     * @return Primary text.
     */
    public SpannedString getTitle()
    {
        return title;
    }

    /**
     * @return Secondary text.
     */
    public SpannedString getDetailText()
    {
        return detailText;
    }

    /**
     * @return Color for primary text defaults to black.
     */
    public int getTextColor()
    {
        return textColor;
    }

    /**
     * @return Color for detail text defaults to black.
     */
    public int getDetailTextColor()
    {
        return detailTextColor;
    }

    /**
     * @return View type value.
     *
     * @see ViewType
     */
    public int getViewType()
    {
        return type.getValue();
    }

    /**
     * @return Content layout resource.
     */
    public int getLayoutResource()
    {
        return this.type.getLayoutResource();
    }

    /**
     * @return {@code 0} if no icon should be shown.
     */
    public int getIconResource()
    {
        // 0 tells ListItemViewHolder to hide the icon view. Subclasses override this to show one.
        return 0;
    }

    /**
     * @return {@code 0} as the default icon color.
     */
    public int getIconColor()
    {
        return 0;
    }

    /**
     * @return {@code 0} if no accessory should be shown.
     */
    public int getAccessoryResource()
    {
        // 0 tells ListItemViewHolder to hide the accessory view. Subclasses override this to show
        // one.
        return 0;
    }

    /**
     * @return {@code 0} as the default accessory color.
     */
    public int getAccessoryColor()
    {
        return 0;
    }

    /**
     * The type of list item which indicates how the content is to be displayed.
     */
    public enum ViewType
    {
        SECTION(0),
        SIMPLE(1),
        DETAIL(2),
        RIGHT_DETAIL(3),
        /**
         * COUNT must stay last, with a value equal to the number of types before it. Adding a type
         * means giving it the next value and raising COUNT.
         */
        COUNT(4);

        private final int value;

        ViewType(final int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return this.value;
        }

        public int getLayoutResource()
        {
            if ( this == SECTION )
            {
                return R.layout.list_section;
            }
            else if ( this == SIMPLE )
            {
                // SIMPLE uses the platform's one-line layout, not an SDK layout.
                return android.R.layout.simple_list_item_1;
            }
            else if ( this == DETAIL )
            {
                return R.layout.list_item_detail;
            }
            else
            {
                // Every other value, COUNT included, maps to the right-detail layout.
                return R.layout.list_item_right_detail;
            }
        }
    }
}
