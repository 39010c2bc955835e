/*
 * Decides whether a set of Android permissions is usable and reports the outcome through a
 * PPCallback. A caller configures an instance with the chained setters and then calls
 * checkPermission. That method filters the list and branches on whether both the device and the
 * app's target SDK are at least 23 (M). On that runtime path, denied permissions may first be
 * shown in a guide dialog and are then handed to PPActivity for a system request. On the older
 * path, a one-time allow/deny popup answer is stored per permission as JSON in PPDataCacheManager
 * and reused on later checks.
 */
package com.brareno.base.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.PermissionChecker;

import com.google.gson.reflect.TypeToken;
import com.brareno.PPActivity;
import com.brareno.R;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.dialog.PPPermissionGuideDialog;
import com.brareno.base.exception.PPPermissionException;
import com.brareno.base.fragment.PPPermissionFragment;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.util.PPDialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PPPermissionManager {

	protected final PPLogger logger = PPLoggerFactory.getLogger(PPPermissionManager.class);
	
	/**
	 * Used to show dialogs, to read the package's target SDK and to call startActivityForResult,
	 * so the request result comes back to this activity.
	 */
	private Activity mActivity;
	/**
	 * Must be set through setPermission before checkPermission, because the filter loop there
	 * iterates this array directly and a null array would throw.
	 */
	private String[] mRequestedPermissions;
	/**
	 * Defaults to false, in which case denied permissions go straight to requestPermission without
	 * the guide dialog.
	 */
	private boolean mShowGuideDialogFor23More;
	/**
	 * Forwarded unchanged to the fragment as the "required" flag in the arguments bundle; it has
	 * no effect on the pre-23 path.
	 */
	private boolean mRequiredFor23More;
	/**
	 * Read only on the pre-23 path; null or empty means the check succeeds at once without any
	 * popup or stored answer.
	 */
	private String mPopupMessageFor23Less;

    /**
     * Cache key under which the JSON map from permission name to the user's allow/deny answer is
     * stored.
     */
    private static final String KEY_PERMISSIONS = "pp_permissions";


	public PPPermissionManager(Activity activity){
		logger.d("PPPermissionManager");
		mActivity = activity;
	}

	/**
	 * 필요한 권한
	 * @param requestedPermissions
	 * @return
     */
	public PPPermissionManager setPermission(String...requestedPermissions){
		// Keeps the varargs array as passed; checkPermission builds a filtered copy and never
		// alters it.
		mRequestedPermissions = requestedPermissions;
		return this;
	}

	/**
	 * TargetSDK 23 이상에서의 설정값
	 * @param show
	 * @return
     */
	public PPPermissionManager setShowGuideDialogFor23More(boolean show){
		mShowGuideDialogFor23More = show;
		return this;
	}

	/**
	 * TargetSDK 23 이상에서의 설정값
	 * @return
     */
	public PPPermissionManager setRequiredFor23More(boolean enable) {
		mRequiredFor23More = enable;
		return this;
	}

	/**
	 * TargetSDK 23 미만에서의 설정값
	 * @return
     */
	public PPPermissionManager setPopupMessageFor23Less(final String message){
		mPopupMessageFor23Less = message;
		return this;
	}

	/**
	 * 퍼미션 체크
	 * @param callback
     */
	public void checkPermission(final PPCallback<Void> callback) {
		logger.d("checkPermission");

		List<String> list = new ArrayList<>();
		// Skips READ_PHONE_NUMBERS below API 26 (O), so {CAMERA, READ_PHONE_NUMBERS} on an API 25
		// device is checked as {CAMERA} alone.
		for (String permission : mRequestedPermissions) {
			if (permission.equals(Manifest.permission.READ_PHONE_NUMBERS) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				continue;
			}
			list.add(permission);
		}
		String[] requestedPermissions = list.toArray(new String[]{});

		// The runtime path requires both the device and the manifest target to be 23 or higher;
		// either one below 23 selects the popup path.
		if(isTargetSdk23More(mActivity)){
			processTarget23More(requestedPermissions, callback);
		} else {
			processTarget23Less(requestedPermissions, callback);
		}
	}

	/**
	 * 거절된 권한만 리스트로 반환한다.
	 * @param activity
	 * @param requestedPermissions
     * @return
     */
	public static List<String> getDeniedPermissions(Activity activity, String[] requestedPermissions){
		List<String> list = new ArrayList<>();
		// A null or empty input yields an empty list, which processTarget23More treats as
		// everything granted.
		if(requestedPermissions != null && requestedPermissions.length != 0){
			for (String permission : requestedPermissions) {
				if (!hasPermission(activity, permission)) {
					list.add(permission);
				}
			}
		}

		return list;
	}

	/**
	 * TargetSDK 23 이상일때
	 * @param requestedPermissions
	 * @param callback
     */
	private void processTarget23More(final String[] requestedPermissions, final PPCallback<Void> callback) {
		logger.d("target SDK version >= 23");

		// Only the denied permissions decide whether to prompt, but requestPermission later
		// receives the whole filtered array, including permissions already granted.
		List<String> deniedPermissions = getDeniedPermissions(mActivity, requestedPermissions);
		if(deniedPermissions.isEmpty()){
			callback.onSuccess(null);
		} else {
			if(mShowGuideDialogFor23More){
				// The guide dialog is skipped when READ_PHONE_NUMBERS is the only denied
				// permission, and the system request is made directly.
				if(deniedPermissions.size() == 1 && deniedPermissions.contains(Manifest.permission.READ_PHONE_NUMBERS)) {
					requestPermission(requestedPermissions, callback);
				} else {
					// The system request starts only when the dialog invokes onComplete on this
					// callback; the caller's callback is passed through to requestPermission.
					openPermissionGuide(deniedPermissions, new PPCallback<Void>() {
						@Override
						public void onComplete() {
							logger.d("openPermissionGuide onComplete");
							requestPermission(requestedPermissions, callback);
						}
					});
				}
			} else {
				requestPermission(requestedPermissions, callback);
			}
		}
	}

	/**
	 * TargetSDK 23 미만일때
	 * @param requestedPermissions
	 * @param callback
     */
	private void processTarget23Less(String[] requestedPermissions, PPCallback<Void> callback) {
		logger.d("target SDK version < 23");

		// With no popup message, pre-23 permissions are treated as granted and stored answers are
		// neither read nor written.
		if(TextUtils.isEmpty(mPopupMessageFor23Less)){
			callback.onSuccess(null);
		} else {
			openPermissionPopupFor23Less(requestedPermissions, callback);
		}
	}

	/**
	 * TargetSDK 23 미만 Popup 띄우기
	 * @param requestedPermissions
	 * @param callback
     */
	private void openPermissionPopupFor23Less(final String[] requestedPermissions, final PPCallback<Void> callback) {
		// The popup appears only while at least one permission has no stored answer. With
		// {CAMERA:true} stored, asking for {CAMERA, RECORD_AUDIO} shows it again, and the single
		// answer is then stored for both.
		if(isAgreeNull(requestedPermissions)){
			PPDialogUtil.makeConfirmWithCancelDialog(mActivity, mPopupMessageFor23Less, R.string.pp_btn_allow, R.string.pp_btn_deny, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					boolean isAgree = false;
					// Any button other than the positive one, including the deny button, counts as
					// refusal.
					if (DialogInterface.BUTTON_POSITIVE == which) {
						//허용
						isAgree = true;
					}
					// The answer is saved before the callback runs, so a check started from inside
					// the callback sees the stored result.
					setAgree(isAgree, requestedPermissions);
					if (isAgree) {
						callback.onSuccess(null);
					} else {
						callback.onFail(new PPPermissionException(requestedPermissions));
					}
				}
			});
		} else {
			// Every permission needs a stored true. One stored false fails with an exception that
			// carries the whole requested array, not only the refused ones.
			if(isAgree(requestedPermissions)){
				callback.onSuccess(null);
			} else {
				callback.onFail(new PPPermissionException(requestedPermissions));
			}
		}
	}

	private void openPermissionGuide(List<String> requestedPermissions, final PPCallback<Void> callback){
		logger.d("openPermissionGuide");
		PPPermissionGuideDialog dialog = new PPPermissionGuideDialog(mActivity, requestedPermissions, callback);
		dialog.show();
	}

	/**
	 * PPPermissionFragment 통해 권한 요청
	 * @param requestedPermissions
	 * @param callback
     */
	private void requestPermission(final String[] requestedPermissions, final PPCallback<Void> callback){
		logger.d("requestPermission through PPPermissionFragment");

		// PPActivity is started with the fragment's class name under "content" and the arguments
		// bundle under "bundle".
		Intent intent = new Intent(mActivity, PPActivity.class);
		intent.putExtra("content", PPPermissionFragment.class.getName());
		Bundle bundle = new Bundle();
		bundle.putStringArray("requestedPermissions", requestedPermissions);
		bundle.putBoolean("required", mRequiredFor23More);
		intent.putExtra("bundle", bundle);
		// The int returned by registerCallback is used as the request code, which ties the
		// activity result to the wrapped caller callback.
		mActivity.startActivityForResult(intent, PPCallbackManager.registerCallback(new PPCallbackWrapped<Void, Object>(callback)));
	}

	/**
	 * 해당 권한이 허용되었는지 확인한다.
	 * @param context
	 * @param permission
	 * @return
	 */
	public static boolean hasPermission(Context context, String permission) {
		// On the runtime path PermissionChecker decides. Otherwise the PackageManager's grant
		// state for this package is used.
		if (isTargetSdk23More(context)) {
			return PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
		} else {
			return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
		}
	}

	/**
	 * 권한 그룹으로 변환
	 * @param requestedPermissions
	 * @return
     */
	public static String converterGroup(Context context, String[] requestedPermissions){
		// Each permission or group name maps to one localized label, and unknown strings are kept
		// unchanged. For example, {READ_CONTACTS, GET_ACCOUNTS, CAMERA} becomes the contacts label
		// in brackets followed by the camera label in brackets.
		StringBuilder sb = new StringBuilder();
		for (String requestedPermission : requestedPermissions) {
			String converted = requestedPermission;

			if (Manifest.permission_group.CALENDAR.equals(requestedPermission)
					|| Manifest.permission.READ_CALENDAR.equals(requestedPermission)
					|| Manifest.permission.WRITE_CALENDAR.equals(requestedPermission)) {
				converted = context.getString(R.string.pp_permission_calendar);

			} else if (Manifest.permission.CAMERA.equals(requestedPermission)) {
				converted = context.getString(R.string.pp_permission_camera);

			} else if (Manifest.permission_group.CONTACTS.equals(requestedPermission)
					|| Manifest.permission.READ_CONTACTS.equals(requestedPermission)
					|| Manifest.permission.WRITE_CONTACTS.equals(requestedPermission)
					|| Manifest.permission.GET_ACCOUNTS.equals(requestedPermission)) {
				converted = context.getString(R.string.pp_permission_contacts);

			} else if (Manifest.permission_group.LOCATION.equals(requestedPermission)
					|| Manifest.permission.ACCESS_FINE_LOCATION.equals(requestedPermission)
					|| Manifest.permission.ACCESS_COARSE_LOCATION.equals(requestedPermission)) {
				converted = context.getString(R.string.pp_permission_location);

			} else if (Manifest.permission_group.PHONE.equals(requestedPermission)
					|| Manifest.permission.READ_PHONE_STATE.equals(requestedPermission)
					|| Manifest.permission.CALL_PHONE.equals(requestedPermission)
					|| Manifest.permission.ADD_VOICEMAIL.equals(requestedPermission)
					|| Manifest.permission.USE_SIP.equals(requestedPermission)
					|| Manifest.permission.ANSWER_PHONE_CALLS.equals(requestedPermission)
					|| Manifest.permission.READ_PHONE_NUMBERS.equals(requestedPermission)) {
				converted = context.getString(R.string.pp_permission_phone);

			} else if (Manifest.permission_group.CALL_LOG.equals(requestedPermission)
					|| Manifest.permission.READ_CALL_LOG.equals(requestedPermission)
					|| Manifest.permission.WRITE_CALL_LOG.equals(requestedPermission)
					|| Manifest.permission.PROCESS_OUTGOING_CALLS.equals(requestedPermission)) {
				converted = context.getString(R.string.pp_permission_call_log);

			} else if (Manifest.permission_group.SENSORS.equals(requestedPermission)
					|| Manifest.permission.BODY_SENSORS.equals(requestedPermission)) {
				converted = context.getString(R.string.pp_permission_sensors);

			} else if (Manifest.permission_group.SMS.equals(requestedPermission)
					|| Manifest.permission.SEND_SMS.equals(requestedPermission)
					|| Manifest.permission.RECEIVE_SMS.equals(requestedPermission)
					|| Manifest.permission.READ_SMS.equals(requestedPermission)
					|| Manifest.permission.RECEIVE_WAP_PUSH.equals(requestedPermission)
					|| Manifest.permission.RECEIVE_MMS.equals(requestedPermission)) {
				converted = context.getString(R.string.pp_permission_sms);

			} else if (Manifest.permission_group.STORAGE.equals(requestedPermission)
					|| Manifest.permission.READ_EXTERNAL_STORAGE.equals(requestedPermission)
					|| Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(requestedPermission)) {
				converted = context.getString(R.string.pp_permission_storage);

			} else if (Manifest.permission_group.MICROPHONE.equals(requestedPermission)
					|| Manifest.permission.RECORD_AUDIO.equals(requestedPermission)) {
				converted = context.getString(R.string.pp_permission_microphone);
			}

			converted = "[" + converted + "]";
			// Bracketing each label before the substring search makes duplicates within one group
			// collapse to a single entry while keeping the first-seen order.
			if (sb.indexOf(converted) == -1) {
				sb.append(converted);
			}
		}

		return sb.toString();
	}

	private static boolean isTargetSdkOfAndroidManifest23More(Context context) {
		boolean ret = false;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			ret = packageInfo.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.M;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return ret;
	}

	private static boolean isTargetSdkOfDevice23More() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	/**
	 * AndroidManifest.xml 안의 타겟 버전이 23 이상이고 &&
	 * 현재 OS 버전이 23 이상
	 * @param context
	 * @return
     */
	private static boolean isTargetSdk23More(Context context) {
		return isTargetSdkOfDevice23More() && isTargetSdkOfAndroidManifest23More(context);
	}

    /**
     * 권한 요청에 대한 동의 처리
     *
     * @param agree
     */
    private static void setAgree(boolean agree, String... requestedPermissions) {
        // Performs a read-modify-write of the whole stored map, so a later answer overwrites an
        // earlier one for the same permission and other entries are kept.
        HashMap<String, Boolean> map = getAgreeMap();
        for (String permission : requestedPermissions) {
            map.put(permission, agree);
        }
        PPDataCacheManager.putString(KEY_PERMISSIONS, PPGsonManager.getInstance().toJson(map));
    }

    /**
     * 권한에 대한 사용자 체크 결과가 없는지 여부
     *
     * @return true: 결과 없음, false: 결과 있음
     */
    private static boolean isAgreeNull(String... requestedPermissions) {
        // An empty array returns false, so no popup is shown and isAgree then decides.
        boolean result = false;
        HashMap<String, Boolean> map = getAgreeMap();

        for (String permission : requestedPermissions) {
            if (map.get(permission) == null) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * 권한 사용 동의 여부
     *
     * @return
     */
    private static boolean isAgree(String... requestedPermissions) {
        // An empty array returns true, so an empty filtered list succeeds on the pre-23 path.
        boolean result = true;
        HashMap<String, Boolean> map = getAgreeMap();

        for (String permission : requestedPermissions) {
            final Boolean b = map.get(permission);
            if (b == null || !b) {
                result = false;
                break;
            }
        }

        return result;
    }

    private static HashMap<String, Boolean> getAgreeMap() {
        // When nothing is stored yet, the "{}" default parses to an empty map, so every permission
        // reads as unanswered.
        String json = PPDataCacheManager.getString(KEY_PERMISSIONS, "{}");
        return PPGsonManager.getInstance().fromJson(json, new TypeToken<HashMap<String, Boolean>>() {}.getType());
    }

	/**
	 * 필요한 권한 그룹 등록하여 PP 권한 팝업창 띄우기
	 * @param activity
	 * @param requestedPermissions 필요한 권한 그룹 목록
	 * @param callback
	 */
	@SuppressWarnings("unused")
	public static void checkPPPermissions(Activity activity, String[] requestedPermissions, final PPCallback<Void> callback){
		// Preset for the full flow, with the guide dialog shown before the system request and the
		// required flag on; no pre-23 message is set, so older targets succeed without a popup.
		PPPermissionManager manager = new PPPermissionManager(activity);
		manager.setPermission(requestedPermissions);
		manager.setShowGuideDialogFor23More(true);
		manager.setRequiredFor23More(true);
		manager.checkPermission(callback);
	}

	/**
	 * 권한 그룹 등록하여 시스템 권한 팝업창 띄우기
	 *
	 * @param activity
	 * @param requestedPermissions 필요한 권한 그룹 목록
	 * @param popupMessage 권한 팝업창에 띄울 메시지
	 * @param callback
	 */
	public static void grantPermissions(Activity activity, String[] requestedPermissions, final boolean required, final String popupMessage, final PPCallback<Void> callback){
		// The guide dialog stays off, so on the runtime path denied permissions go straight to the
		// system request; popupMessage matters only for pre-23 targets.
		PPPermissionManager manager = new PPPermissionManager(activity);
		manager.setPermission(requestedPermissions);
		manager.setRequiredFor23More(required);
		manager.setPopupMessageFor23Less(popupMessage);
		manager.checkPermission(callback);
	}
	
}
