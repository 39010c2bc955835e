package com.fendabex.adiscope.core.offerwall.adv.holder;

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
}
