/*
 * Compound input row that inflates a label, an auto-complete field, a delete icon and a drop-down
 * arrow into itself, then acts as the listener for all of them. Typing toggles the delete icon
 * through afterTextChanged, and focus on the field swaps the row background. Clicks are routed by
 * view id: delete clears the text, the arrow opens the suggestion list, and anything else focuses
 * the field. The enable flag, set through setEnabled, is shared between the field state and the
 * delete icon logic.
 */
package com.brareno.member.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brareno.R;
import com.brareno.member.util.PPWidgetUtil;

public class PPEditDropItem extends RelativeLayout implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher {
    /**
     * Read by afterTextChanged to decide whether the delete icon may appear; it starts true and
     * changes only through setEnabled.
     */
    boolean enable = true;

    private LinearLayout llEditItem;
    private TextView tvLabel;
    private AutoCompleteTextView edit;
    private ImageView ivDel;
    private ImageView ivArrowDown;

    public PPEditDropItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attaching to this layout is what makes the inflated children reachable through
        // findViewById below, so the lookups must come after this call.
        LayoutInflater.from(context).inflate(R.layout.pp_widget_editdropitem, this, true);
        PPWidgetUtil.setGlobalFont(this);
        // The row itself takes no focus; a click on it is forwarded to the field in onClick
        // instead.
        setFocusable(false);

        llEditItem = (LinearLayout) findViewById(R.id.pp_ll_editdropitem);
        tvLabel = (TextView) findViewById(R.id.pp_tv_label);
        edit = (AutoCompleteTextView) findViewById(R.id.pp_edit_auto);
        ivDel = (ImageView) findViewById(R.id.pp_iv_delete);
        ivArrowDown = (ImageView) findViewById(R.id.pp_iv_arrow_down);
        edit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        edit.setDropDownVerticalOffset(-4);
        edit.setDropDownBackgroundResource(R.drawable.pp_edititem_bg_normal);

        // With no label text the label view is taken out of the layout, so it occupies no space
        // and getLabel returns a detached view.
        String labelName = PPWidgetUtil.getAttrString(getResources(), attrs, "text");
        if (TextUtils.isEmpty(labelName)) {
            removeView(tvLabel);
        } else {
            tvLabel.setText(labelName);
            tvLabel.setVisibility(View.VISIBLE);
        }
        edit.setHint(PPWidgetUtil.getAttrString(getResources(), attrs, "hint"));
        String textSize = PPWidgetUtil.getAttrString(getResources(), attrs, "textSize");
        if (textSize != null) {
            // The last two characters are dropped as a unit suffix, so "16.0sp" becomes 16.0 and
            // is applied in sp; the value is expected to end in a two-letter unit.
            edit.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(textSize.substring(0, textSize.length() - 2)));
        }

        setOnClickListener(this);
        edit.addTextChangedListener(this);
        edit.setOnFocusChangeListener(this);
        if (enable) {
            ivDel.setOnClickListener(this);
        }
        ivArrowDown.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pp_iv_delete) {
            edit.setText("");
            ivDel.setVisibility(View.GONE);
        } else if (v.getId() == R.id.pp_iv_arrow_down) {
            // The suggestion list opens only when PPWidgetUtil.isHideKeyboard returns false for
            // this window.
            if (!PPWidgetUtil.isHideKeyboard(getContext(), getWindowToken())) {
                edit.showDropDown();
            }
        } else {
            edit.requestFocus();
        }
    }

    /**
     * Each call replaces the field's item click listener; picking a suggestion then moves focus to
     * nextView.
     */
    public void selectedNextFocus(final View nextView) {
        edit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                nextView.requestFocus();
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0 && enable) {
            ivDel.setVisibility(View.VISIBLE);
        } else {
            ivDel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.pp_edit_auto) {
            llEditItem.setBackgroundResource(hasFocus ? R.drawable.pp_edititem_bg_focused : R.drawable.pp_edititem_bg_normal);
        }

    }

    @Override
    public void setEnabled(boolean enable) {
        this.enable = enable;
        edit.setEnabled(enable);
        edit.setClickable(enable);
    }

    public AutoCompleteTextView getAutoCompleteTextView() {
        return edit;
    }

    public TextView getLabel() {
        return tvLabel;
    }

    public ImageView getIconArrow() {
        return ivArrowDown;
    }

    public String getEditValue() {
        return edit.getEditableText().toString();
    }

    public void showDropDown() {
        edit.showDropDown();
    }
}
