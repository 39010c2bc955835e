package com.fendabex.adiscope.core.offerwall.adv.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The type Text row holder.
 *
 */
public class TextRowHolder extends ImageRowHolder {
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
     * The Reward.
     */
    public TextView reward;
    /**
     * The Icon image.
     */
    public ImageView iconImage;
    /**
     * The Title text.
     */
    public TextView titleText;
    /**
     * The Sub title text.
     */
    public TextView subTitleText;
    /**
     * The Reward text.
     */
    public TextView rewardText;
    /**
     * The Campaign type view.
     */
    public View campaignTypeView;
    /**
     * The Date.
     */
    public TextView date;
    /**
     * The Inquiry button.
     */
    public TextView inquiryButton;
}
