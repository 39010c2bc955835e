package com.brareno.base.exception;

import java.util.Arrays;

/**
 * One or more runtime permissions were denied. The message lists them.
 */
public class PPPermissionException extends PPException {
    private static final int PP_ERROR_CODE_PERMISSION = 400;

    public PPPermissionException(String[] deniedPermissions) {
        // For example "Permission denied: [android.permission.CAMERA]"; a null array gives
        // "Permission denied: null".
        super(PP_ERROR_CODE_PERMISSION, "Permission denied: " + Arrays.toString(deniedPermissions));
    }
}
