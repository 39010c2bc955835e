/*
 * Shows male and female rows, marks the member's current gender, and saves a new one as soon as a
 * row is tapped. The tap sets the row selection, getTask reads it to send "M" or "F", and
 * onSuccess reads it again to report the same code to the caller.
 */
package com.brareno.member.dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;

import com.brareno.R;
import com.brareno.base.callback.PPCallback;
import com.brareno.member.api.PPMemberApi;

public class PPProfileGenderDialog extends PPTaskDialog<Boolean> {

    private LinearLayout llMale, llFemale;
    private final String gender;
    private final PPCallback<String> callback;

    public PPProfileGenderDialog(Context context, String gender, PPCallback<String> callback) {
        super(context, callback);
        this.gender = gender;
        this.callback = callback;
    }

    @Override
    protected String getTitle() {
        return getContext().getString(R.string.pp_profile_gender);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.pp_dialog_gender;
    }

    @Override
    protected AsyncTask<?, ?, ?> getTask() {

        // Anything but a selected male row sends "F"; both tap branches select exactly one row
        // before onTaskLoad.
        String useGender = "F";
        if (llMale.isSelected()) {
            useGender = "M";
        }

        return PPMemberApi.requestGenderUpdate(useGender, ppCallback);
    }

    @Override
    protected void onCreateView() {
        llMale = (LinearLayout) findViewById(R.id.pp_ll_male);
        llFemale = (LinearLayout) findViewById(R.id.pp_ll_female);

        llMale.setOnClickListener(this);
        llFemale.setOnClickListener(this);

        // The match ignores case, and any other value, null included, leaves both rows unselected.
        llMale.setSelected("M".equalsIgnoreCase(gender));
        llFemale.setSelected("F".equalsIgnoreCase(gender));
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.pp_ll_male) {
            llMale.setSelected(true);
            llFemale.setSelected(false);

            onTaskLoad();
        } else if (view.getId() == R.id.pp_ll_female) {
            llMale.setSelected(false);
            llFemale.setSelected(true);
            onTaskLoad();
        } else {
            // Clicks on any other view go to the base dialog.
            super.onClick(view);
        }
    }

    @Override
    protected void onSuccess(Boolean response) {
        dismiss();
        callback.onSuccess(llMale.isSelected() ? "M" : "F");
    }
}
