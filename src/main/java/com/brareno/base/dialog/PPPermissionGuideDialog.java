/*
 * Dialog listing the permissions about to be requested as readable group labels. It has only a
 * confirm button with no listener, and closing it in any way runs onComplete of the callback.
 */
package com.brareno.base.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.brareno.R;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.manager.PPPermissionManager;

import java.util.List;

/**
 * Explains which permissions are about to be requested. Closing it in any way calls onComplete of
 * the callback once.
 */
public class PPPermissionGuideDialog extends AlertDialog {

    public PPPermissionGuideDialog(Activity activity, List<String> permissions, final PPCallback<Void> callback) {
        super(activity);
        String labels = PPPermissionManager.converterGroup(activity, permissions.toArray(new String[0]));
        setMessage(activity.getString(R.string.pp_permission_guide_message, labels));
        // The null listener means the button only closes the dialog, which then reaches the
        // dismiss listener.
        setButton(BUTTON_POSITIVE, activity.getString(R.string.pp_btn_confirm), (DialogInterface.OnClickListener) null);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Null is allowed here; the dialog then just closes.
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
    }
}
