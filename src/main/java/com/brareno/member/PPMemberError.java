package com.brareno.member;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.brareno.base.exception.PPException;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.network.PPNetworkError;
import com.brareno.network.exception.PPApiException;

/**
 * Error display for the member screens.
 */
public class PPMemberError {
    /**
     * Error category of member failures found on the device (not logged in, wrong profile type);
     * server failures keep their own PPApiException.
     */
    public static final int PP_ERROR_CODE_MEMBER = 600;

    /**
     * Member requests (nickname, phone code, area) explain a refusal in the detail message, so
     * that is shown first; anything else goes to the common network error dialog.
     */
    public static void showErrorDialog(Context context, PPException e) {
        if (e instanceof PPApiException && context != null
                && !(context instanceof Activity && ((Activity) context).isFinishing())) {
            String detail = ((PPApiException) e).getErrorMessageDetail();
            if (!TextUtils.isEmpty(detail)) {
                PPDialogUtil.makeConfirmDialog(context, detail);
                return;
            }
        }
        PPNetworkError.showErrorDialog(context, e);
    }
}
