package com.fendabex.adiscope.core.offerwall.adv.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The type Image text row holder.
 *
 */
public class ImageTextRowHolder extends RowHolderBase {
    /**
     * The Icon.
     */
    public ImageView icon;
    /**
     * The Status.
     */
    public TextView status;
    /**
     * The Title.
     */
    public TextView title;
    /**
     * The Subtitle.
     */
    public TextView subtitle;
    /**
     * The Amount.
     */
    public TextView amount;
    /**
     * The Divider.
     */
    public View divider;
}
