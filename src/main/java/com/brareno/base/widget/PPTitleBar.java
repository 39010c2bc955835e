package com.brareno.base.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Title bar built in code: a back arrow on the left, the title, and a close mark on the right.
 * The arrow and the close mark are shown only while they have a listener. The close mark has the
 * id android.R.id.closeButton.
 */
public class PPTitleBar extends LinearLayout {

    private TextView mPrev;
    private TextView mTitle;
    private TextView mClose;

    public PPTitleBar(Context context) {
        super(context);
        init(context);
    }

    public PPTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(dp(48));
        setPadding(dp(8), 0, dp(8), 0);

        mPrev = makeButton(context, "\u2190");
        // Both side slots have a fixed 40x48 dp size, so the title keeps its place whether or not
        // a button shows.
        addView(mPrev, new LayoutParams(dp(40), dp(48)));

        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitle.setTypeface(Typeface.DEFAULT_BOLD);
        mTitle.setSingleLine(true);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        mTitle.setGravity(Gravity.CENTER_VERTICAL);
        mTitle.setPadding(dp(8), 0, dp(8), 0);
        // Zero width with weight 1 gives the title all the space that remains, so long text
        // ellipsizes instead of pushing the close mark out.
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        mClose = makeButton(context, "\u2715");
        mClose.setId(android.R.id.closeButton);
        addView(mClose, new LayoutParams(dp(40), dp(48)));
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    /**
     * Shows the back arrow with this listener; null hides it.
     */
    public void setPrevImageListener(View.OnClickListener listener) {
        setButton(mPrev, listener);
    }

    /**
     * Shows the close mark with this listener; null hides it.
     */
    public void setCloseImageListener(View.OnClickListener listener) {
        setButton(mClose, listener);
    }

    private void setButton(TextView button, View.OnClickListener listener) {
        button.setOnClickListener(listener);
        // INVISIBLE, not GONE, keeps the slot's width, so the title does not shift when a button
        // is hidden.
        button.setVisibility(listener != null ? View.VISIBLE : View.INVISIBLE);
    }

    private TextView makeButton(Context context, String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        button.setGravity(Gravity.CENTER);
        // Hidden until a listener is set, matching setButton's rule.
        button.setVisibility(View.INVISIBLE);
        return button;
    }

    private int dp(int value) {
        // The fraction is truncated, not rounded. For example, 8 dp at density 1.5 gives 12 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
