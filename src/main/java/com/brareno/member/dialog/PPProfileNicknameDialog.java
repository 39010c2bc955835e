/*
 * Asks for a new nickname, checks its length, saves it on the server, and on success also writes
 * it into the signed-in member and the stored last-login nickname before closing. The confirm
 * button runs the length check and then the task, and the keyboard's Done action clicks that
 * button, so both paths share one check. getTask, onSuccess and the callback each read the field's
 * current text again.
 */
package com.brareno.member.dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.brareno.R;
import com.brareno.auth.PPAuth;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.member.PPMemberError;
import com.brareno.member.api.PPMemberApi;
import com.brareno.member.widget.PPEditItem;

public class PPProfileNicknameDialog extends PPTaskDialog<Boolean> implements TextView.OnEditorActionListener {

    private PPEditItem editNickname;
    private Button btnConfirm;

    private final PPCallback<String> callback;

    public PPProfileNicknameDialog(Context context, PPCallback<String> callback) {
        super(context, callback);
        this.callback = callback;
    }

    @Override
    protected String getTitle() {
        return getContext().getString(R.string.pp_profile_nickname);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.pp_dialog_nickname;
    }

    @Override
    protected AsyncTask<?, ?, ?> getTask() {
        return PPMemberApi.requestNicknameUpdate(editNickname.getEditValue(), ppCallback);
    }

    @Override
    protected void onCreateView() {
        editNickname = (PPEditItem) findViewById(R.id.pp_edit_nickname);
        // Keeps the keyboard from switching to its full-screen extract editor, so the dialog's own
        // field stays in view while typing.
        editNickname.getEdit().setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        editNickname.getEdit().setInputType(InputType.TYPE_CLASS_TEXT);
        editNickname.getEdit().setOnEditorActionListener(this);

        btnConfirm = (Button) findViewById(R.id.pp_btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkEditTextField()) {
                    onTaskLoad();
                }
            }
        });
    }

    @Override
    protected void onSuccess(Boolean response) {
        PPAuth auth = PPAuth.Factory.getInstance();
        // The cast on the next line assumes the factory instance is a PPAuthImpl, which holds the
        // last-login nickname setter.
        auth.getLoginMember().setNickname(editNickname.getEditValue());
        ((PPAuthImpl) auth).setLastLoginMemberNickname(editNickname.getEditValue());

        dismiss();
        callback.onSuccess(editNickname.getEditValue());
    }

    /**
     * Server failures only show an error dialog; the dialog is not dismissed, so another try is
     * possible.
     */
    @Override
    protected void onFail(PPException e) {
        PPMemberError.showErrorDialog(getContext(), e);
    }

    /**
     * Allows 2 to 12 characters inclusive, counted by String.length: "a" fails the minimum and a
     * 13-character name fails the maximum, each showing its own message and blocking the request.
     */
    private boolean checkEditTextField() {
        if (editNickname.getEditValue().length() < 2) {
            PPDialogUtil.makeConfirmDialog(getContext(),
                getContext().getString(R.string.pp_profile_nickname_error_min));
            return false;
        }

        if (editNickname.getEditValue().length() > 12) {
            PPDialogUtil.makeConfirmDialog(getContext(),
                getContext().getString(R.string.pp_profile_nickname_error_max));
            return false;
        }
        return true;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            btnConfirm.performClick();
            // Returns true to consume Done; other actions keep the default keyboard behaviour.
            return true;
        }
        return false;
    }
}
