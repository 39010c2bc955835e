/*
 * Tab-like item with a title and an underline. Checked means the title uses the base color and the
 * underline is visible. Unchecked means the title uses the "_unselect_color" theme color and the
 * underline is invisible.
 */
package com.fendabex.adiscope.core.offerwall.adv.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fendabex.adiscope.util.ResId;

/**
 * The type Submenu item view.
 *
 */
public class SubmenuItemView extends FrameLayout {

    private TextView title;
    private View bottomLine;

    /**
     * Starting at true lets the constructor's uncheck pass the change check in setCheck, so the
     * unchecked style is actually applied.
     */
    private boolean checked = true;

    /**
     * Instantiates a new Submenu item view.
     *
     * @param context the context
     */
    public SubmenuItemView(Context context) {
        super(context);
        // Must run before uncheck, because setCheck uses title and bottomLine.
        setWidget(context);
        uncheck();
    }

    private void setWidget(Context context) {
        View v = LayoutInflater.from(context).inflate(ResId.getLayoutId(context, "nps_layout_submenu"), this);

        title = v.findViewById(ResId.getId(context, "tv_title"));

        bottomLine = v.findViewById(ResId.getId(context, "iv_bottom_line"));
        bottomLine.setBackgroundColor(ThemeResources.getBaseColor(context));
    }

    private void uncheck() {
        setCheck(false);
    }

    /**
     * Sets title.
     *
     * @param titleStr the title str
     */
    public void setTitle(String titleStr) {
        title.setText(titleStr);
    }

    /**
     * Sets check.
     *
     * @param checked the checked
     */
    public void setCheck(boolean checked) {
        // Setting the current value again does nothing, which avoids restyling the views.
        if (this.checked != checked) {
            if (checked) {
                title.setTextColor(ThemeResources.getBaseColor(getContext()));
                bottomLine.setVisibility(VISIBLE);
            } else {
                title.setTextColor(ThemeResources.getThemeColor(getContext(), "_unselect_color"));
                bottomLine.setVisibility(INVISIBLE);
            }

            this.checked = checked;
        }
    }

    /**
     * Gets check.
     *
     * @return the check
     */
    public boolean getCheck() {
        return checked;
    }
}
