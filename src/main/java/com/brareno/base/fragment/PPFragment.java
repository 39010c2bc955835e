/*
 * Base fragment that sets the host's title bar from a "title" argument and inflates a shared frame
 * layout, placing the subclass's own layout inside its pp_content container. It also forwards
 * navigation and activity-result calls to the host Activity. The context field, read from
 * getLifecycleActivity() in onAttach and onCreate, is what every helper casts to Activity or
 * PPActivity. The setContent, setContentClear and addContent helpers act only when the host is a
 * PPActivity, while finish, setResult, onBackPressed and appKillFinish cast without checking.
 * Subclasses report their outcome through the host's activity result and then finish it.
 */
package com.brareno.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.brareno.PPActivity;
import com.brareno.R;
import com.brareno.base.exception.PPException;

public abstract class PPFragment extends Fragment implements View.OnClickListener {
    protected Context context;

    /**
     * Layout id of the subclass's content; a value of zero or less makes onCreateView skip
     * inflating it and leaves pp_content empty.
     */
    protected abstract int getContentLayout();

    protected String getTitle() {
        // Returns null when the "title" key is absent; onCreateView treats null and an empty
        // string the same way and hides the bar title.
        if (getArguments().containsKey("title")) { 
            return getArguments().getString("title");
        }
        return null;
    }

    /**
     * A subclass returning zero or less here makes onCreateView return null, so the fragment shows
     * no view at all.
     */
    protected int getMainLayout() {
        return R.layout.pp_fragment;
    }

    @Override
    public void onAttach(Context newContext) {
        super.onAttach(newContext);
        context = getLifecycleActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Refreshed on every attach, so the helpers below act on the Activity currently hosting
        // the fragment.
        context = getLifecycleActivity();
        // The retained instance keeps its fields across configuration changes instead of
        // rebuilding them.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String title = getTitle();
        // A non-empty title is set on the Activity and the bar title is shown; otherwise the bar
        // title is hidden, but only when the host is a PPActivity.
        if (!TextUtils.isEmpty(title)) {
            ((Activity) context).setTitle(title);
            ((PPActivity) context).barTitle.setVisibility(View.VISIBLE);
        } else {
            if(context instanceof PPActivity) {
                ((PPActivity) context).barTitle.setVisibility(View.GONE);
            }
        }

        if (getMainLayout() > 0) {
            View layout = inflater.inflate(getMainLayout(), container, false);
            ViewGroup content = (ViewGroup) layout.findViewById(R.id.pp_content);
            // On API 28 and above, and only when pp_content is a LinearLayout, it gets 55dp left
            // and right padding, 10dp top and none at the bottom. At density 2.0 that is 110px and
            // 20px; the int cast drops any fraction.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && content instanceof LinearLayout) {
                int valueInDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, this.context.getResources().getDisplayMetrics());
                int valueInDp2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, this.context.getResources().getDisplayMetrics());

                content.setPadding(valueInDp2, valueInDp, valueInDp2, 0);
            }
            if (getContentLayout() > 0) {
                // Inflating with content as the root attaches the subclass layout inside
                // pp_content rather than returning it separately.
                inflater.inflate(getContentLayout(), content);
            }
            return layout;
        }

        return null;
    }

    /**
     * Empty by default; because the fragment is itself an OnClickListener, subclasses can pass
     * this to views and override this method.
     */
    public void onClick(View view) {
    }

    /**
     * Each navigation helper forwards to the host PPActivity and does nothing under any other
     * host.
     */
    protected void setContentClear(Fragment fragment) {
        if (context instanceof PPActivity) {
            ((PPActivity) context).setContentClear(fragment);
        }
    }

    protected void setContent(String tag, Bundle arg) {
        if (context instanceof PPActivity) {
            ((PPActivity) context).setContent(tag, arg);
        }
    }

    protected void addContent(String tag, Bundle arg) {
        if (context instanceof PPActivity) {
            ((PPActivity) context).addContent(tag, arg);
        }
    }

    public boolean isBackPressed() {
        return true;
    }

    protected void onBackPressed() {
        ((Activity) context).onBackPressed();
    }

    protected void appKillFinish() {
        ((Activity) context).getIntent().putExtra("appKill", true);
        finish();
    }


    protected void onFail(PPException e) {
        // A null exception finishes with RESULT_CANCELED and no data; a non-null one finishes with
        // RESULT_OK and the exception under the "exception" extra.
        if (e == null) {
            setResult(Activity.RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra("exception", e);
            setResult(Activity.RESULT_OK, data);
        }

        finish();
    }

    protected void finish() {
        ((Activity) context).finish();
    }

    protected void setResult(int resultCode) {
        setResult(resultCode, null);    
    }

    protected void setResult(int resultCode, Intent data) {
        ((Activity) context).setResult(resultCode, data);
    }

    public boolean isCloseButtonVisible() {
        // Returns false when the argument is absent.
        return getArguments().getBoolean("isCloseButton", false);
    }


}
