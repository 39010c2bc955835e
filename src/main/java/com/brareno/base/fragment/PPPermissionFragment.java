/*
 * Headless fragment that checks runtime permissions named in its arguments and finishes the host
 * Activity with the outcome. If none are denied it finishes with RESULT_OK; if any stay denied it
 * finishes with RESULT_CANCELED and a PPPermissionException. onActivityCreated requests the denied
 * permissions at most once, and onRequestPermissionsResult checks them all again. In required
 * mode, a remaining denial opens a settings dialog; returning from the settings screen checks
 * again and can reopen it until everything is granted or the dialog fails. Non-required mode fails
 * right away. Its three fields are written back into the arguments bundle on save and read from it
 * in onCreate, so they survive recreation.
 */
package com.brareno.base.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brareno.base.callback.PPCallback;
import com.brareno.base.dialog.PPPermissionSettingDialog;
import com.brareno.base.exception.PPException;
import com.brareno.base.exception.PPPermissionException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPPermissionManager;

import java.util.List;

public class PPPermissionFragment extends Fragment {
    protected static PPLogger logger = PPLoggerFactory.getLogger(PPPermissionFragment.class);
    /**
     * Code 8 routes the return from the settings screen to the recheck in onActivityResult; code 7
     * is used only for the permission request.
     */
    private static final int REQUEST_PERMISSION_SETTING_CODE = 8;
    private static final int REQUEST_PERMISSION_REQUEST_CODE = 7;
    private String[] mRequestedPermissions;
    private boolean mRequired;
    /**
     * Allows a single requestPermissions call; it defaults to true when the argument is missing.
     */
    private boolean isOnce;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes into the arguments rather than outState; the arguments are restored with the
        // fragment, so onCreate reads the updated values, isOnce included.
        getArguments().putStringArray("requestedPermissions", mRequestedPermissions);
        getArguments().putBoolean("required", mRequired);
        getArguments().putBoolean("isOnce", isOnce);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRequestedPermissions = getArguments().getStringArray("requestedPermissions");
        mRequired = getArguments().getBoolean("required");
        // After a save with isOnce already false, a recreated fragment does not request again and
        // waits for a result callback instead.
        isOnce = getArguments().getBoolean("isOnce", true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A null list is treated the same as an empty one, meaning every permission is granted.
        List<String> deniedPermissions = PPPermissionManager.getDeniedPermissions(getLifecycleActivity(), mRequestedPermissions);

        if (deniedPermissions != null && !deniedPermissions.isEmpty()) {
            /**
             * 권한 요청을 보냈는데 onRequestPermissionsResult에서 이곳으로 들어오는 경우
             * requestPermissions만으로는 이미 거부한 권한을 다시 띄워주지 않으므로 무한루프에 걸리게되므로 이부분을 처리함
             */
            if (isOnce) {
                isOnce = false;
                requestPermissions(deniedPermissions.toArray(new String[0]), REQUEST_PERMISSION_REQUEST_CODE);
            }
            /**
             * 다시 팝업해서 권한을 요청했는데 거부한 권한이 남아있는 경우에는 다시 권한을 팝업시키려해도 안팝업되므로
             * 여기서는 처리하지않는다
             */
        } else {
            // Nothing is denied, so the host finishes with RESULT_OK right away and no system
            // dialog appears.
            onSuccess();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull int[] grantResults) {
        logger.d("after requestPermission, onRequestPermissionsResult");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Ignores requestCode and grantResults and queries every requested permission again, so
        // permissions granted before the request also count.
        if (mRequired) {
            checkRequiredPermissions(mRequestedPermissions);
        } else {
            checkNonRequiredPermissions(mRequestedPermissions);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        logger.d(String.format("onActivityResult requestCode : %s, resultCode : %s", requestCode, resultCode));

        switch(requestCode) {
            case REQUEST_PERMISSION_SETTING_CODE:
                // Any return from the settings screen rechecks in required mode, whatever the
                // resultCode; permissions still denied reopen the settings dialog.
                checkRequiredPermissions(mRequestedPermissions);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 현재 부여된 권한을 체크
     */
    private void checkRequiredPermissions(String[] requestedPermissions) {
        logger.d("checkRequiredPermissions");
        List<String> deniedPermissions = PPPermissionManager.getDeniedPermissions(getLifecycleActivity(), requestedPermissions);

        // A remaining denial shows the dialog; confirming opens app settings, and cancelling
        // finishes with failure for these permissions.
        if (deniedPermissions != null && !deniedPermissions.isEmpty()) {
            openPermissionSettingDialog(deniedPermissions.toArray(new String[0]));
        } else {
            onSuccess();
        }
    }

    /**
     * 미부여된 권한만 체크
     */
    private void checkNonRequiredPermissions(String[] requestedPermissions) {
        logger.d("checkNonRequiredPermissions");
        List<String> deniedPermissions = PPPermissionManager.getDeniedPermissions(getLifecycleActivity(), requestedPermissions);

        // No dialog in this mode. If CAMERA and RECORD_AUDIO were requested and only CAMERA was
        // granted, it finishes with an exception built from RECORD_AUDIO alone.
        if (deniedPermissions.isEmpty()) {
            onSuccess();
        } else {
            onFail(deniedPermissions.toArray(new String[0]));
        }
    }

    /**
     * 사용자에게 권한 설정을 안내하는 다이얼로그 팝업
     * @param deniedPermissions 거부된 권한
     */
    private void openPermissionSettingDialog(final String[] deniedPermissions) {
        logger.d("openPermissionSettingDialog");
        // The dialog's success callback opens the app details screen; its fail callback finishes
        // with the same denied set the dialog was given.
        PPPermissionSettingDialog settingDialog = new PPPermissionSettingDialog(getLifecycleActivity(), deniedPermissions, new PPCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                openApplicationDetailSetting();
            }

            @Override
            public void onFail(PPException exception) {
                PPPermissionFragment.this.onFail(deniedPermissions);
            }
        });
        settingDialog.show();
    }

    /**
     * 애플리케이션의 상세정보 화면을 팝업
     */
    private void openApplicationDetailSetting() {
        // The application context supplies only the package name, with the fragment's context as
        // the fallback.
        Context applicationContext = getContext().getApplicationContext();
        if(applicationContext == null)  applicationContext = getContext();
        try {
            startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.parse("package:" + applicationContext.getPackageName())), REQUEST_PERMISSION_SETTING_CODE);
        } catch (ActivityNotFoundException exception) {
            exception.printStackTrace();
            // If no activity handles the app details screen, the general application list opens
            // instead, still under code 8, so the recheck runs on return.
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS),
                    REQUEST_PERMISSION_SETTING_CODE);
        }
    }

    /**
     * 성공한 경우 ActivityResult 값 설정후 종료
     */
    private void onSuccess() {
        // Sets RESULT_OK with no data and finishes the host, which also ends this fragment.
        getLifecycleActivity().setResult(Activity.RESULT_OK);
        getLifecycleActivity().finish();
    }

    /**
     * 실패한 경우 예외정보와 함께 ActivityResult 값 설정 후 종료
     */
    private void onFail(String[] deniedPermissions) {
        Intent data = new Intent();
        // The denied permissions travel in the "exception" extra alongside RESULT_CANCELED.
        data.putExtra("exception", new PPPermissionException(deniedPermissions));
        getLifecycleActivity().setResult(Activity.RESULT_CANCELED, data);
        getLifecycleActivity().finish();
    }
}
