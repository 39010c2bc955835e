package com.brareno.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.brareno.base.widget.PPTitleBar;

/**
 * Dialog made of a title bar (title, optional back arrow, close mark) and the content layout of
 * the subclass. The close mark cancels the dialog.
 */
public abstract class PPDialog extends Dialog implements View.OnClickListener {

    protected final Context mContext;
    protected PPTitleBar mBarTitle;

    public PPDialog(Context context) {
        super(context);
        mContext = context;
        // Requested in the constructor because Android requires it before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    protected abstract String getTitle();

    protected abstract int getContentLayout();

    /**
     * Called at the end of onCreate, once the content views exist.
     */
    protected abstract void onCreateView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);

        mBarTitle = new PPTitleBar(getContext());
        mBarTitle.setTitle(getTitle());
        // This dialog handles the close click in onClick below.
        mBarTitle.setCloseImageListener(this);
        root.addView(mBarTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Attaching to root applies the layout's own LayoutParams. The content sits below the
        // title bar.
        getLayoutInflater().inflate(getContentLayout(), root, true);
        setContentView(root);

        // Subclasses look up their views here, after setContentView.
        onCreateView();
    }

    @Override
    public void onClick(View view) {
        // Acts only on a view with the closeButton id. Other clicks routed here are ignored unless
        // a subclass overrides onClick.
        if (view.getId() == android.R.id.closeButton) {
            cancel();
        }
    }
}
