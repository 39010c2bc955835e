/*
 * Changes the member's phone number in two stages on one dialog: entering the number to request a
 * code, then entering that code within a countdown. Send runs the task, whose getTask requests a
 * code for the typed number, and onSuccess swaps in the code panel and starts a Timer that ticks
 * each second. Confirm sends the code through its own callback, and a result of 1 closes the
 * dialog and hands the phone number to the caller. Going back, expiry and dismiss each call
 * stopTimer.
 */
package com.brareno.member.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.InputFilter;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.R;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.dialog.PPCallbackDialog;
import com.brareno.base.exception.PPException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.member.PPMemberError;
import com.brareno.member.api.PPAuthApi;
import com.brareno.member.widget.PPEditItem;

import java.util.Timer;
import java.util.TimerTask;

public class PPProfilePhoneDialog extends PPTaskDialog<Boolean> {

    private static PPLogger logger = PPLoggerFactory.getLogger(PPProfilePhoneDialog.class);

    /**
     * llPhone and llCode are the two stages, one visible at a time; llCodeWarn appears after a
     * rejected code.
     */
    private LinearLayout llPhone, llCode, llCodeWarn;
    private TextView tvCodeGuide;
    private PPEditItem editPhone, editCode;
    private Button btnSend, btnConfirm;

    /**
     * timer and timerTask exist only while a countdown runs; stopTimer cancels and clears both.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Milliseconds left for the code, reset to 180000 by setExportTime and lowered by 1000 on each
     * tick.
     */
    private long expireTime;

    private final PPCallback<String> mCallback;

    /** 휴대폰 인증 유효 시간 : 3분 */
    private static final int EXPORT_TIMER = 1000 * 60 * 3;

    public PPProfilePhoneDialog(Context context, PPCallback<String> callback) {
        super(context, callback);
        mCallback = callback;
    }

    @Override
    protected String getTitle() {
        return getContext().getString(R.string.pp_phone_change);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.pp_dialog_phone;
    }

    @Override
    protected AsyncTask<?, ?, ?> getTask() {
        return PPAuthApi.requestPhoneAuthCode(editPhone.getEditValue(), ppCallback);
    }

    @Override
    protected void onCreateView() {
        llPhone = (LinearLayout) findViewById(R.id.pp_ll_phone);
        llCode = (LinearLayout) findViewById(R.id.pp_ll_code);
        llCodeWarn = (LinearLayout) findViewById(R.id.pp_ll_code_warn);
        tvCodeGuide = (TextView) findViewById(R.id.pp_tv_code_guide);

        editPhone = (PPEditItem) findViewById(R.id.pp_edit_phone);
        editCode = (PPEditItem) findViewById(R.id.pp_edit_code);

        editPhone.getEdit().setInputType(InputType.TYPE_CLASS_PHONE);
        editCode.getEdit().setInputType(InputType.TYPE_CLASS_NUMBER);
        editCode.getEdit().setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
        // These listeners click btnSend and btnConfirm, which are assigned further down; this
        // works because the fields are read only when Done fires, after onCreateView has finished.
        editPhone.getEdit().setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    btnSend.performClick();
                    return true;
                }
                return false;
            }
        });
        editCode.getEdit().setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    btnConfirm.performClick();
                    return true;
                }
                return false;
            }
        });

        btnSend = (Button) findViewById(R.id.pp_btn_send);
        btnConfirm = (Button) findViewById(R.id.pp_btn_confirm);

        btnSend.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.pp_btn_send) {
            // Numbers shorter than 3 characters are ignored without a message; the same limit
            // applies to the code below.
            if (editPhone.getEditValue().length() < 3) {
                return;
            }

            onTaskLoad();
        } else if (view.getId() == R.id.pp_btn_confirm) {
            if (editCode.getEditValue().length() < 3) {
                return;
            }

            PPCallbackDialog<Integer> callback = new PPCallbackDialog<Integer>(getContext(), null) {

                @Override
                public void onSuccess(Integer result) {
                    // Only a result of 1 accepts the code; any other value shows the warning and
                    // leaves the code stage and its countdown running.
                    if (result == 1) {
                        PPProfilePhoneDialog.this.dismiss();
                        PPProfilePhoneDialog.this.mCallback.onSuccess(editPhone.getEditValue());
                    } else {
                        llCodeWarn.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFail(PPException e) {
                    // Request failures show an error dialog but keep the code stage open.
                    PPMemberError.showErrorDialog(PPProfilePhoneDialog.this.getContext(), e);
                }
            };
            AsyncTask<?, ?, ?> task = PPAuthApi.requestPhoneAuthCodeConfirm(editCode.getEditValue(), callback);
            callback.setTask(task);
        } else {
            super.onClick(view);
        }
    }

    /**
     * Returns to the phone stage; the typed code stays in its field until the next successful code
     * request clears it.
     */
    private void backPhoneNumber() {
        mBarTitle.setTitle(getContext().getString(R.string.pp_phone_change));
        mBarTitle.setPrevImageListener(null);

        llPhone.setVisibility(View.VISIBLE);
        llCode.setVisibility(View.GONE);

        stopTimer();
    }

    private void setExportTime() {
        // Stopping first means a resent code restarts the countdown instead of adding a second
        // timer.
        stopTimer();

        expireTime = EXPORT_TIMER;

        timerTask = new TimerTask() {

            @Override
            public void run() {
                // Ticks run on the Timer's own thread; without an Activity there is no
                // runOnUiThread, so the countdown stops on its first tick and the code stage never
                // expires.
                if (mContext instanceof Activity == false) {
                    stopTimer();
                    return;
                }

                ((Activity) mContext).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Runs on the UI thread, so expireTime and the views are only touched
                        // there. The first tick fires at once, so the count starts from 179000;
                        // after 180 ticks it reaches 0 and still shows, and the 181st tick takes
                        // it to -1000 and returns to the phone stage.
                        expireTime = expireTime - 1000L;

                        if (expireTime < 0) {
                            backPhoneNumber();
                        } else {
                            StringBuilder sb = new StringBuilder();
                            sb.append(mContext.getString(R.string.pp_btn_confirm)).append(" (");
                            sb.append(DateFormat.format("m:ss", expireTime)).append(")");

                            btnConfirm.setText(sb.toString());
                        }
                    }
                });
            }
        };

        timer = new Timer();
        timer.scheduleAtFixedRate(timerTask, 0, 1000L);
    }

    /**
     * Skips any field already null, so it can run again from back, expiry and dismiss; purge drops
     * cancelled tasks from the timer's queue.
     */
    private void stopTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Runs once a code request succeeds: clears the old code and warning, restores the plain
     * confirm label, and starts a fresh countdown last.
     */
    @Override
    protected void onSuccess(Boolean response) {
        llPhone.setVisibility(View.GONE);

        mBarTitle.setTitle(getContext().getString(R.string.pp_phone_auth_code_insert));
        mBarTitle.setPrevImageListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                backPhoneNumber();
            }
        });

        tvCodeGuide.setText(mContext.getString(R.string.pp_phone_auth_code_guide, editPhone.getEditValue()));

        editCode.getEdit().setText("");
        llCodeWarn.setVisibility(View.GONE);

        llCode.setVisibility(View.VISIBLE);
        editCode.getEdit().requestFocus();

        btnConfirm.setText(R.string.pp_btn_confirm);

        setExportTime();
    }

    /**
     * Handles failures of the code request only; confirmation failures go to their own callback in
     * onClick.
     */
    @Override
    protected void onFail(PPException e) {
        PPMemberError.showErrorDialog(getContext(), e);
    }

    @Override
    public void dismiss() {
        // Stops the countdown before closing, including the close after an accepted code.
        stopTimer();
        super.dismiss();
    }
}
