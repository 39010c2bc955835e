package com.brareno.base.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.brareno.R;

/**
 * Simple message dialogs. In the confirm-with-cancel dialogs the listener gets BUTTON_POSITIVE
 * or BUTTON_NEGATIVE; back or an outside touch counts as negative, so the listener always hears
 * one answer.
 */
public class PPDialogUtil {

    /**
     * Message with a single confirm button.
     */
    public static AlertDialog makeConfirmDialog(Context context, String message) {
        // A null listener lets the button just close the dialog. The dialog is already shown when
        // returned.
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.pp_btn_confirm, null)
                .show();
    }

    /**
     * Negative button with the system "Cancel" label.
     */
    public static AlertDialog makeConfirmWithCancelDialog(Context context, String message, int positiveRes, DialogInterface.OnClickListener listener) {
        // Zeros mean no title, default message gravity and the system Cancel label.
        return makeConfirmWithCancelDialog(context, 0, message, 0, positiveRes, 0, listener);
    }

    public static AlertDialog makeConfirmWithCancelDialog(Context context, String message, int positiveRes, int negativeRes, DialogInterface.OnClickListener listener) {
        return makeConfirmWithCancelDialog(context, 0, message, 0, positiveRes, negativeRes, listener);
    }

    /**
     * @param titleRes    0 for no title
     * @param gravity     gravity of the message text, 0 to keep the default
     * @param negativeRes 0 for the system "Cancel" label
     */
    public static AlertDialog makeConfirmWithCancelDialog(Context context, int titleRes, String message, int gravity,
                                                          int positiveRes, int negativeRes, final DialogInterface.OnClickListener listener) {
        // One listener serves both buttons; the which argument tells them apart.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(positiveRes, listener)
                .setNegativeButton(negativeRes != 0 ? negativeRes : android.R.string.cancel, listener)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Back or an outside touch is reported as BUTTON_NEGATIVE, so the listener
                        // always hears exactly one answer.
                        if (listener != null) {
                            listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    }
                });
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        // Gravity is applied after show because the message view exists only once the dialog is
        // created.
        AlertDialog dialog = builder.show();
        if (gravity != 0) {
            TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
            // The message view may not be found; the gravity is then quietly skipped.
            if (messageView != null) {
                messageView.setGravity(gravity);
            }
        }
        return dialog;
    }
}
