package com.brareno.member;

import android.content.Context;

import com.brareno.base.exception.PPException;
import com.brareno.network.PPNetworkError;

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
     * Member requests (nickname, phone code, area) show the server's reason, as every other
     * request failure does in the common network error dialog.
     */
    public static void showErrorDialog(Context context, PPException e) {
        PPNetworkError.showErrorDialog(context, e);
    }
}
