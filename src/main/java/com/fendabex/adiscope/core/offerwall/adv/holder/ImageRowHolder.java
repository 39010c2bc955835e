package com.fendabex.adiscope.core.offerwall.adv.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The type Image row holder.
 *
 */
public class ImageRowHolder extends RowHolderBase {
    /**
     * The Icon.
     */
    public ImageView icon;
    /**
     * The Name.
     */
    public TextView name;
    /**
     * The Description.
     */
    public TextView description;
    /**
     * The Amount.
     */
    public TextView amount;
    /**
     * The Divider.
     */
    public View divider;
}
