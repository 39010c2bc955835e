package com.brareno.network;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.brareno.R;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.network.exception.PPApiException;

/**
 * Shows a request failure to the user in a confirm dialog.
 */
public class PPNetworkError {

    /**
     * An API error shows the server's message when it sent one; anything else shows the
     * generic network error. A cancel shows nothing, and neither does a finishing activity.
     */
    public static void showErrorDialog(Context context, PPException e) {
        // A cancel is the caller's own doing, so nothing is reported; a null context has nothing
        // to show a dialog on.
        if (context == null || e instanceof PPCancelException) {
            return;
        }
        // Only an Activity context can be checked for finishing; other contexts always get the
        // dialog.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }

        String message = null;
        if (e instanceof PPApiException) {
            PPApiException apiException = (PPApiException) e;
            message = apiException.getResultMsg();
            // resultMsg wins; errorMessage is tried only when resultMsg is null or empty, and if
            // both are empty the generic text below is shown.
            if (TextUtils.isEmpty(message)) {
                message = apiException.getErrorMessage();
            }
        }
        if (TextUtils.isEmpty(message)) {
            message = context.getString(R.string.pp_network_error);
        }
        PPDialogUtil.makeConfirmDialog(context, message);
    }
}
