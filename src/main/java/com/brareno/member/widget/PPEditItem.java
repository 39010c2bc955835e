/*
 * Input row with an optional label, a plain edit field and a delete icon, wired like the drop-down
 * row but without suggestions or an enabled flag. The layout comes from getWidgetLayout, so a
 * subclass can supply its own layout as long as it keeps the same view ids; the field is protected
 * for such subclasses. The row listens to its own clicks, to the field's text and focus, and to
 * the delete icon.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brareno.R;
import com.brareno.member.util.PPWidgetUtil;

public class PPEditItem extends RelativeLayout implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher {
    private LinearLayout llEdititem;
    private TextView tvLabel;
    protected EditText edit;
    private ImageView ivDel;

    /**
     * Called from the constructor before any subclass fields are initialised, so an override must
     * return a fixed layout id rather than read instance state.
     */
    protected int getWidgetLayout() {
        return R.layout.pp_widget_edititem;
    }

    public PPEditItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(getWidgetLayout(), this);
        PPWidgetUtil.setGlobalFont(this);
        // The container gives up focus so that clicks on it are redirected to the field by
        // onClick.
        setFocusable(false);

        llEdititem = (LinearLayout) findViewById(R.id.pp_ll_edititem);
        tvLabel = (TextView) findViewById(R.id.pp_tv_label);
        edit = (EditText) findViewById(R.id.pp_edit);
        ivDel = (ImageView) findViewById(R.id.pp_iv_delete);

        edit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        String labelName = PPWidgetUtil.getAttrString(getResources(), attrs, "text");
        if (TextUtils.isEmpty(labelName)) {
            removeView(tvLabel);
        } else {
            tvLabel.setText(labelName);
            tvLabel.setVisibility(View.VISIBLE);
        }
        String hintName = PPWidgetUtil.getAttrString(getResources(), attrs, "hint");
        edit.setHint(hintName);
        String textSize = PPWidgetUtil.getAttrString(getResources(), attrs, "textSize");
        if (textSize != null) {
            // Strips the two-character unit suffix before parsing, so "14sp" gives 14 sp.
            edit.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(textSize.substring(0, textSize.length() - 2)));
        }

        setOnClickListener(this);
        edit.addTextChangedListener(this);
        edit.setOnFocusChangeListener(this);
        ivDel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clearing the text also fires afterTextChanged with an empty value, which hides the icon
        // as well.
        if (v.getId() == R.id.pp_iv_delete) {
            edit.setText("");
            ivDel.setVisibility(View.GONE);
        } else {
            edit.requestFocus();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The delete icon is visible exactly while the field holds at least one character.
        if (s.length() > 0) {
            ivDel.setVisibility(View.VISIBLE);
        } else {
            ivDel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.pp_edit)
            llEdititem.setBackgroundResource(hasFocus ? R.drawable.pp_edititem_bg_focused : R.drawable.pp_edititem_bg_normal);
    }

    public EditText getEdit() {
        return edit;
    }

    public TextView getLabel() {
        return tvLabel;
    }

    public String getEditValue() {
        return edit.getEditableText().toString();
    }
}
