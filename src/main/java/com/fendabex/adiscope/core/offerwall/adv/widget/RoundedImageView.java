package com.fendabex.adiscope.core.offerwall.adv.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fendabex.adiscope.util.ResId;

/**
 * The type Rounded image view.
 *
 */
public class RoundedImageView extends ImageView {
    /**
     * Instantiates a new Rounded image view.
     *
     * @param context the context
     */
    public RoundedImageView(Context context) {
        super(context);
        setRoundedCorner(context);
    }

    /**
     * Instantiates a new Rounded image view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRoundedCorner(context);
    }

    /**
     * Below API 21 no background or outline clipping is applied, so corners stay square. The
     * drawable is cast to GradientDrawable, so the resource must be a shape drawable.
     */
    private void setRoundedCorner(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            GradientDrawable bg = (GradientDrawable) context.getDrawable(ResId.getDrawableId(context, "nps_bg_rounding"));
            setBackground(bg);
            setClipToOutline(true);
        }
    }
}
