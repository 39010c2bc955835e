/*
 * Dialog asking the user to allow denied permissions in system settings. Each way out reports
 * once: Allow gives onSuccess(null), while Deny, back or an outside touch gives onFail with a
 * PPPermissionException naming the denied permissions.
 */
package com.brareno.base.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.brareno.R;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPPermissionException;
import com.brareno.base.manager.PPPermissionManager;

/**
 * Asks the user to allow denied permissions in the system settings. Accept gives onSuccess(null);
 * deny, back or an outside touch gives onFail with a PPPermissionException.
 */
public class PPPermissionSettingDialog extends AlertDialog {

    /**
     * The callback must be non-null, because every listener calls it without a check.
     */
    public PPPermissionSettingDialog(Activity activity, final String[] deniedPermissions, final PPCallback<Void> callback) {
        super(activity);
        String labels = PPPermissionManager.converterGroup(activity, deniedPermissions);
        setMessage(activity.getString(R.string.pp_permission_setting_message, labels));
        setButton(BUTTON_POSITIVE, activity.getString(R.string.pp_btn_allow), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only reports consent; opening the settings is left to the callback.
                callback.onSuccess(null);
            }
        });
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.pp_btn_deny), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onFail(new PPPermissionException(deniedPermissions));
            }
        });
        // Button clicks dismiss without cancelling, so this covers only back and outside touches
        // and never doubles the Deny report.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.onFail(new PPPermissionException(deniedPermissions));
            }
        });
    }
}
