/*
 * Image view that forces a square size, taking its height from its measured width, and logs that
 * width on every measure pass.
 */
package com.brareno.member.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;

public class PPProfileImageView extends ImageView {
    protected static PPLogger logger = PPLoggerFactory.getLogger(PPProfileImageView.class);

    public PPProfileImageView(Context context) {
        super(context);
    }

    public PPProfileImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PPProfileImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        // keep the view square, using the measured width for both sides
        int imageViewWidth = getMeasuredWidth();
        // Runs after super.onMeasure, so the width already reflects the parent's constraints; a
        // view measured at 120 px wide ends up 120 by 120, whatever height was offered.
        setMeasuredDimension(imageViewWidth,imageViewWidth);
        logger.d("PPProfileImageView imageView width : "+imageViewWidth);
    }
}
