/*
 * Handles the member side of the SDK: login, automatic login, moving a guest into an account,
 * logout, removing a guest, event certification, the dashboard, invitation sharing, profile
 * reading and editing, and the contacts upload. The login state lives in the shared PPAuth object,
 * cast to PPAuthImpl to store or clear it. Login, autoLogin and merge all succeed through
 * newLoginCallback, which stores the result, answers with a PPAccount, tells the newbie listener
 * and looks for unfinished purchases. Logout and guest removal share clearLogin. Requests go out
 * through PPAuthApi, PPMemberApi and PPFriendApi, with callback wrappers that adapt result types
 * or add local steps before the game's callback is reached.
 */
package com.brareno.member.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brareno.PPActivity;
import com.brareno.PPSdk;
import com.brareno.purchase.api.model.IAPResult;
import com.brareno.R;
import com.brareno.auth.PPAuth;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.dialog.PPCallbackDialog;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.base.exception.PPPermissionException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPCallbackManager;
import com.brareno.base.manager.PPPermissionManager;
import com.brareno.base.task.PPTask;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.member.PPMember;
import com.brareno.member.PPMemberError;
import com.brareno.member.api.PPAuthApi;
import com.brareno.member.api.PPFriendApi;
import com.brareno.member.api.PPMemberApi;
import com.brareno.member.api.model.Contacts;
import com.brareno.member.api.model.Member;
import com.brareno.member.api.model.MyArea;
import com.brareno.member.api.model.ProfileAll;
import com.brareno.member.api.model.SMSMessage;
import com.brareno.member.dialog.PPProfileAreaDialog;
import com.brareno.member.dialog.PPProfileGenderDialog;
import com.brareno.member.dialog.PPProfileImageDialog;
import com.brareno.member.dialog.PPProfileNicknameDialog;
import com.brareno.member.fragment.PPDashboardFragment;
import com.brareno.member.model.MediaType;
import com.brareno.member.model.PPAccount;
import com.brareno.member.model.ProfileType;
import com.brareno.member.util.PPContactsUtil;
import com.brareno.member.util.PPMediaUtil;
import com.brareno.member.util.PPWidgetUtil;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.api.model.YN;
import com.brareno.network.exception.PPApiException;
import com.brareno.network.exception.model.ErrorCode;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Member component. The login state (result, member, access token) lives in PPAuthImpl.
 */
public class PPMemberImpl implements PPMember {
    private static PPLogger logger = PPLoggerFactory.getLogger(PPMemberImpl.class);

    /**
     * Keys of the profile maps, the server's names of the fields.
     */
    private static final String KEY_NICKNAME = "nickname";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_PROFILE_IMG_URL = "profile_img_url";

    /**
     * Side in pixels of a profile picture taken from the album or the camera.
     */
    private static final int PROFILE_IMAGE_SIZE = 320;

    /**
     * Shared auth object. Each cast to PPAuthImpl below expects the factory to return that class;
     * any other class makes the cast throw ClassCastException.
     */
    private final PPAuth auth = PPAuth.Factory.getInstance();

    @Override
    public void login(Activity activity, PPCallback<PPAccount> callback) {
        logger.d("login");
        // The dialog callback is built first so that the task returned by requestLogin can be
        // attached to it with setTask.
        PPCallbackDialog<LoginResult> loginCallback = new PPCallbackDialog<LoginResult>(activity, newLoginCallback(activity, callback));
        loginCallback.setTask(PPAuthApi.requestLogin(loginCallback));
    }

    /**
     * Uses the access token that PPAuthImpl keeps from the last login. Runs without a progress
     * dialog: the facade calls it from Unity's thread.
     */
    @Override
    public void autoLogin(Activity activity, PPCallback<PPAccount> callback) {
        logger.d("autoLogin");
        String accessToken = auth.getAccessToken();
        // A null or empty token means no earlier login was stored, so this fails at once and sends
        // no request.
        if (TextUtils.isEmpty(accessToken)) {
            callback.onFail(new PPException(PPMemberError.PP_ERROR_CODE_MEMBER, "no login to resume"));
            return;
        }

        // On success the new result replaces the stored login, as it does for a normal login.
        PPAuthApi.requestAutoLogin(accessToken, new PPCallback<LoginResult>(newLoginCallback(activity, callback)) {
            @Override
            public void onFail(PPException e) {
                // A token the server no longer takes is forgotten, so the game falls back to login.
                if (e instanceof PPApiException
                        && ErrorCode.API_ERR_AUTH_ACCESS_TOKEN.code.equals(((PPApiException) e).getResultCode())) {
                    ((PPAuthImpl) auth).logout();
                }
                // The failure still reaches the game's callback after the local logout.
                super.onFail(e);
            }
        });
    }

    /**
     * Asks for the email and password of the account to move the anonymous member into. Any
     * other member is an account already and is returned as it is.
     */
    @Override
    public void merge(final Activity activity, final PPCallback<PPAccount> callback) {
        logger.d("merge");
        Member member = auth.getLoginMember();
        // All three parts of the login state must be present, because the login result is needed
        // to build the PPAccount below.
        if (!auth.isLogin() || member == null || auth.getLoginResult() == null) {
            callback.onFail(newNotLoginException());
            return;
        }
        // Only anonymousYn Y is merged. N or null goes straight to success with the current
        // account, and no dialog is shown.
        if (member.getAnonymousYn() != YN.Y) {
            callback.onSuccess(new PPAccount(auth.getLoginResult()));
            return;
        }

        final EditText editEmail = new EditText(activity);
        editEmail.setId(R.id.pp_merge_email);
        editEmail.setHint(R.string.pp_merge_email_hint);
        editEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        final EditText editPassword = new EditText(activity);
        editPassword.setId(R.id.pp_merge_password);
        editPassword.setHint(R.string.pp_merge_password_hint);
        editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The value is 20 dp in pixels for this screen. For example, if it comes to 40 px, left
        // and right get 40, the top gets 20 and the bottom gets 0.
        int padding = PPWidgetUtil.getDpToPixel(activity, 20);
        layout.setPadding(padding, padding / 2, padding, 0);
        layout.addView(editEmail);
        layout.addView(editPassword);

        // Both the Cancel button and a dismissal by back or an outside touch answer with
        // PPCancelException, so the game learns the user did not confirm.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.pp_dashboard_login)
                .setView(layout)
                .setPositiveButton(R.string.pp_btn_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A merge failure is shown to the user in an error dialog and then passed
                        // on. A success is stored like a fresh login.
                        PPCallbackDialog<LoginResult> mergeCallback = new PPCallbackDialog<LoginResult>(activity,
                                new PPCallback<LoginResult>(newLoginCallback(activity, callback)) {
                                    @Override
                                    public void onFail(PPException e) {
                                        PPMemberError.showErrorDialog(activity, e);
                                        super.onFail(e);
                                    }
                                });
                        // The current access token names the guest being merged. The email is
                        // trimmed, and the password is sent exactly as typed.
                        mergeCallback.setTask(PPAuthApi.requestMerge(auth.getAccessToken(),
                                editEmail.getText().toString().trim(), editPassword.getText().toString(), mergeCallback));
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onFail(new PPCancelException());
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onFail(new PPCancelException());
                    }
                })
                .show();
    }

    @Override
    public AsyncTask<?, ?, ?> logout(Activity activity, PPCallback<Boolean> callback) {
        logger.d("logout");
        // The task is returned so the caller can hold or cancel it. The local login is cleared
        // only after the server confirms, so a failed logout leaves the member logged in locally.
        return PPAuthApi.requestLogout(new PPCallback<Boolean>(callback) {
            @Override
            public void onSuccess(Boolean value) {
                // Clearing happens before the game's onSuccess, so the game already sees a
                // logged-out state there.
                clearLogin();
                super.onSuccess(value);
            }
        });
    }

    @Override
    public void unregisterAnonymous(Activity activity, PPCallback<Boolean> callback) {
        logger.d("unregisterAnonymous");
        Member member = auth.getLoginMember();
        // Only a logged-in guest may be removed. A full account fails on the next check without
        // any request.
        if (!auth.isLogin() || member == null) {
            callback.onFail(newNotLoginException());
            return;
        }
        if (member.getAnonymousYn() != YN.Y) {
            callback.onFail(new PPException(PPMemberError.PP_ERROR_CODE_MEMBER, "not an anonymous member"));
            return;
        }

        PPAuthApi.requestUnregisterAnonymous(new PPCallback<Boolean>(callback) {
            @Override
            public void onSuccess(Boolean value) {
                // The removed guest's login and contacts hash are dropped, the same as on logout.
                clearLogin();
                super.onSuccess(value);
            }
        });
    }

    /**
     * unregisterAnonymous after the user confirms; a refusal is shown here, since the dashboard
     * only listens for success.
     */
    public void unregisterAnonymousConfirm(final Activity activity, final PPCallback<Boolean> callback) {
        PPDialogUtil.makeConfirmWithCancelDialog(activity, activity.getString(R.string.pp_dashboard_unregister_confirm),
                R.string.pp_btn_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the negative button cancels. Any other button starts the removal.
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    callback.onFail(new PPCancelException());
                    return;
                }
                // The request runs under a dialog callback. Its error is shown to the user, then
                // also passed to the caller.
                unregisterAnonymous(activity, new PPCallbackDialog<Boolean>(activity, new PPCallback<Boolean>(callback) {
                    @Override
                    public void onFail(PPException e) {
                        PPMemberError.showErrorDialog(activity, e);
                        super.onFail(e);
                    }
                }));
            }
        });
    }

    /**
     * When the server says the account is not certified for the event yet, the person
     * certification page of that event is opened, and its success counts as certified.
     */
    @Override
    public void certifyValidAccount(final Activity activity, final String eventCode, final PPCallback<Boolean> callback) {
        logger.d("certifyValidAccount : " + eventCode);
        if (!auth.isLogin()) {
            callback.onFail(newNotLoginException());
            return;
        }

        // The wrapper adapts the server's Boolean answer, and mOriginal is the caller's callback.
        PPAuthApi.requestCertifyValidAccount(eventCode, new PPCallbackWrapped<Boolean, Boolean>(callback) {
            @Override
            public void onSuccess(Boolean valid) {
                // Boolean.TRUE.equals treats null like false, so a missing answer also opens the
                // certification page.
                if (Boolean.TRUE.equals(valid)) {
                    onOriginalSuccess(true);
                    return;
                }
                // Only success is overridden, so a failure or cancel of the page follows
                // PPCallbackWrapped's default handling toward mOriginal.
                auth.openPersonCert(activity, eventCode, new PPCallbackWrapped<Boolean, Void>(mOriginal) {
                    @Override
                    public void onSuccess(Void value) {
                        onOriginalSuccess(true);
                    }
                });
            }
        });
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void openDashboard(Activity activity, PPCallback<PPAccount> callback) {
        logger.d("openDashboard");
        if (!auth.isLogin()) {
            callback.onFail(newNotLoginException());
            return;
        }

        Intent intent = new Intent(activity, PPActivity.class);
        intent.putExtra("content", PPDashboardFragment.class.getName());
        intent.putExtra("bundle", new Bundle());

        // The callback is kept by PPCallbackManager under the returned request code, which is then
        // used to start the activity for a result. The raw cast is the reason the unchecked
        // warnings are suppressed.
        int requestCode = PPCallbackManager.registerCallback((PPCallback) callback);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * isReview opens this app's page in the store app. Otherwise the invitation text from the
     * server goes to the SMS app, or to the share sheet when the server does not ask for SMS.
     */
    @Override
    public void shareInvitation(final Activity activity, boolean isReview, PPCallback<Boolean> callback) {
        logger.d("shareInvitation : " + isReview);
        if (isReview) {
            try {
                // The market URI targets this app's own package. When no app can open it, the
                // ActivityNotFoundException becomes a failure instead of a crash.
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity.getPackageName())));
                callback.onSuccess(true);
            } catch (ActivityNotFoundException e) {
                callback.onFail(new PPException(PPMemberError.PP_ERROR_CODE_MEMBER, "no store app", e));
            }
            return;
        }

        PPFriendApi.requestInvitationMessage(new PPCallbackWrapped<Boolean, SMSMessage>(callback) {
            @Override
            public void onSuccess(SMSMessage message) {
                // A null message gives an empty text instead of a failure.
                String text = (message == null) ? "" : message.getMessage();
                Intent intent;
                // useClientSms Y selects the SMS app through an smsto: URI with the text in
                // sms_body. N or null falls back to a plain-text chooser.
                if (message != null && message.getUseClientSms() == YN.Y) {
                    intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                    intent.putExtra("sms_body", text);
                } else {
                    intent = Intent.createChooser(new Intent(Intent.ACTION_SEND)
                            .setType("text/plain")
                            .putExtra(Intent.EXTRA_TEXT, text), null);
                }

                // Success means only that another app was launched, not that anything was sent.
                try {
                    activity.startActivity(intent);
                    onOriginalSuccess(true);
                } catch (ActivityNotFoundException e) {
                    onFail(new PPException(PPMemberError.PP_ERROR_CODE_MEMBER, "no app to share with", e));
                }
            }
        });
    }

    /**
     * Each editor answers with a one-entry map of what was saved (nickname, gender,
     * profile_img_url, or the four area fields). ALBUM and CAMERA upload a new picture and answer
     * with the server's map.
     */
    @Override
    public void openProfile(final Activity activity, String profileType, final PPCallback<Map<String, String>> callback) {
        logger.d("openProfile : " + profileType);
        if (!auth.isLogin()) {
            callback.onFail(newNotLoginException());
            return;
        }

        // Locale.ENGLISH keeps the upper-casing stable under locales such as Turkish, where i
        // changes differently. For example, "camera" becomes "CAMERA" and matches
        // MediaType.CAMERA.
        String type = (profileType == null) ? "" : profileType.toUpperCase(Locale.ENGLISH);
        if (MediaType.ALBUM.name().equals(type) || MediaType.CAMERA.name().equals(type)) {
            openMediaProfile(activity, MediaType.valueOf(type), callback);
            return;
        }

        // Null and any name that is neither a media type nor a ProfileType end in the unknown-type
        // failure.
        ProfileType editType = toProfileType(profileType);
        if (editType == null) {
            callback.onFail(newUnknownTypeException(profileType));
            return;
        }

        // A ProfileType constant that has no case here leaves the switch without calling the
        // callback.
        switch (editType) {
            case NICKNAME:
                // The nickname dialog's saved String reaches the game as a map with the single
                // entry nickname.
                new PPProfileNicknameDialog(activity, toMapCallback(KEY_NICKNAME, callback)).show();
                break;

            case GENDER: {
                // The dialog marks the current gender, so it is read first.
                PPCallbackDialog<Map<String, String>> genderCallback = new PPCallbackDialog<Map<String, String>>(activity,
                        new PPCallbackWrapped<Map<String, String>, Map<String, String>>(callback) {
                            @Override
                            public void onSuccess(Map<String, String> gender) {
                                // A null gender map passes null as the current gender. The saved
                                // choice comes back keyed by gender.
                                new PPProfileGenderDialog(activity, (gender == null) ? null : gender.get(KEY_GENDER),
                                        toMapCallback(KEY_GENDER, mOriginal)).show();
                            }
                        });
                genderCallback.setTask(PPMemberApi.requestGender(genderCallback));
                break;
            }

            case IMAGE: {
                PPCallbackDialog<List<String>> imageCallback = new PPCallbackDialog<List<String>>(activity,
                        new PPCallbackWrapped<Map<String, String>, List<String>>(callback) {
                            @Override
                            public void onSuccess(List<String> imageList) {
                                // The inner callback first updates the cached member's picture,
                                // then selected turns the chosen url into a profile_img_url map.
                                final PPCallback<String> selected = toMapCallback(KEY_PROFILE_IMG_URL, mOriginal);
                                new PPProfileImageDialog(activity, imageList, new PPCallback<String>(selected) {
                                    @Override
                                    public void onSuccess(String url) {
                                        setLoginMemberImage(url);
                                        super.onSuccess(url);
                                    }
                                }).show();
                            }
                        });
                imageCallback.setTask(PPMemberApi.requestImageList(imageCallback));
                break;
            }

            case AREA: {
                PPCallbackDialog<MyArea> areaCallback = new PPCallbackDialog<MyArea>(activity,
                        new PPCallbackWrapped<Map<String, String>, MyArea>(callback) {
                            @Override
                            public void onSuccess(MyArea myArea) {
                                // A null area from the server becomes an empty MyArea, so the
                                // dialog still opens.
                                new PPProfileAreaDialog(activity, (myArea == null) ? new MyArea() : myArea,
                                        new PPCallbackWrapped<Map<String, String>, MyArea>(mOriginal) {
                                            @Override
                                            public void onSuccess(MyArea selectArea) {
                                                // The chosen area is flattened into its four string
                                                // entries before it reaches the game.
                                                onOriginalSuccess(toAreaMap(selectArea));
                                            }
                                        }).show();
                            }
                        });
                areaCallback.setTask(PPMemberApi.requestArea(areaCallback));
                break;
            }
        }
    }

    /**
     * The picture is cut to a square off the main thread, then uploaded.
     */
    private void openMediaProfile(final Activity activity, MediaType mediaType, PPCallback<Map<String, String>> callback) {
        // The chooser returns an Object, which is cast to File for the resize.
        PPMediaUtil.openMediaChooser(activity, mediaType, new PPCallbackWrapped<Map<String, String>, Object>(callback) {
            @Override
            public void onSuccess(Object file) {
                // This callback is created before the resize so that the background step can
                // attach the upload task to it once the square file exists.
                final PPCallbackDialog<Map<String, String>> uploadCallback = new PPCallbackDialog<Map<String, String>>(activity,
                        new PPCallback<Map<String, String>>(mOriginal) {
                            @Override
                            public void onSuccess(Map<String, String> value) {
                                // The cached member's picture changes only when the server's map
                                // carries profile_img_url.
                                if (value != null && value.containsKey(KEY_PROFILE_IMG_URL)) {
                                    setLoginMemberImage(value.get(KEY_PROFILE_IMG_URL));
                                }
                                super.onSuccess(value);
                            }
                        });

                // The crop runs in doWork, and its square file is handed to onSuccess, which
                // starts the upload.
                new PPTask<File, File>(new PPCallbackWrapped<Map<String, String>, File>(uploadCallback) {
                    @Override
                    public void onSuccess(File squareFile) {
                        uploadCallback.setTask(PPMemberApi.requestImageFileUpdate(squareFile, uploadCallback));
                    }
                }) {
                    @Override
                    protected File doWork(File srcFile) throws PPException {
                        // The source file is cropped around its centre to PROFILE_IMAGE_SIZE on
                        // each side, which is 320 by 320.
                        return PPMediaUtil.resizeWithCenterCropBitmapFile(activity, srcFile, PROFILE_IMAGE_SIZE);
                    }
                }.execute((File) file);
            }
        });
    }

    @Override
    public void getProfile(PPCallback<ProfileAll> callback) {
        // The full profile is passed straight through. Neither getProfile checks the login first.
        PPMemberApi.requestProfile(callback);
    }

    @Override
    public void getProfile(String profileType, PPCallback<Map<String, String>> callback) {
        // The name is matched the same way as in openProfile. Media names such as ALBUM are not
        // accepted here.
        ProfileType type = toProfileType(profileType);
        if (type == null) {
            callback.onFail(newUnknownTypeException(profileType));
            return;
        }

        switch (type) {
            case NICKNAME:
                // Nickname and gender use the server's own map unchanged.
                PPMemberApi.requestNickname(callback);
                break;

            case GENDER:
                PPMemberApi.requestGender(callback);
                break;

            case IMAGE:
                // The image has no request of its own here: the full profile is fetched and
                // reduced to a one-entry map, with a null value when the profile is null.
                PPMemberApi.requestProfile(new PPCallbackWrapped<Map<String, String>, ProfileAll>(callback) {
                    @Override
                    public void onSuccess(ProfileAll profile) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put(KEY_PROFILE_IMG_URL, (profile == null) ? null : profile.getProfileImgUrl());
                        onOriginalSuccess(map);
                    }
                });
                break;

            case AREA:
                PPMemberApi.requestArea(new PPCallbackWrapped<Map<String, String>, MyArea>(callback) {
                    @Override
                    public void onSuccess(MyArea myArea) {
                        // A null area gives an empty map.
                        onOriginalSuccess(toAreaMap(myArea));
                    }
                });
                break;
        }
    }

    /**
     * The contacts are read and compared with the hash of the last upload in the background; an
     * unchanged address book is not sent again and answers 0. A failed upload drops the hash so
     * the next call tries again.
     */
    @Override
    public AsyncTask<?, ?, ?> exportContacts(Context context, PPCallback<Long> callback) {
        logger.d("exportContacts");
        // When doWork returns null, the contacts are unchanged, and the answer is 0 with no
        // request sent.
        PPTask<Context, Contacts> task = new PPTask<Context, Contacts>(new PPCallbackWrapped<Long, Contacts>(callback) {
            @Override
            public void onSuccess(Contacts contacts) {
                if (contacts == null) {
                    onOriginalSuccess(0L);
                    return;
                }
                // A successful upload hands the server's Long straight to the caller.
                PPFriendApi.requestContactsImport(contacts, new PPCallback<Long>(mOriginal) {
                    @Override
                    public void onFail(PPException e) {
                        PPContactsUtil.removeContactsToHash();
                        super.onFail(e);
                    }
                });
            }
        }) {
            @Override
            protected Contacts doWork(Context appContext) throws PPException {
                // Without the permission the provider query fails and an empty list would be
                // uploaded over the member's contacts.
                if (!PPPermissionManager.hasPermission(appContext, android.Manifest.permission.READ_CONTACTS)) {
                    throw new PPPermissionException(new String[]{android.Manifest.permission.READ_CONTACTS});
                }
                Contacts contacts = PPContactsUtil.getContacts(appContext);
                // The list is returned only when checkContactsChange reports a change. Otherwise
                // null stops the upload.
                return PPContactsUtil.checkContactsChange(contacts, false) ? contacts : null;
            }
        };
        // The application context is handed to the background work, so the task does not keep a
        // reference to an activity.
        return task.execute(context.getApplicationContext());
    }

    @Override
    public void checkDeviceContacts(final Activity activity, final PPCallback<Long> callback) {
        logger.d("checkDeviceContacts");
        String[] permissions = {android.Manifest.permission.READ_CONTACTS};
        // After the permission is granted, exportContacts runs. Its task is not returned, so the
        // caller cannot cancel it through this method.
        PPPermissionManager.grantPermissions(activity, permissions, false, "", new PPCallback<Void>() {
            @Override
            public void onSuccess(Void value) {
                exportContacts(activity, callback);
            }

            @Override
            public void onFail(PPException e) {
                // A refused permission or any other failure is passed on unchanged.
                callback.onFail(e);
            }
        });
    }

    /**
     * Stores the login, answers with the account and then tells the newbie listener about a
     * member the login has just created.
     */
    private PPCallback<LoginResult> newLoginCallback(final Activity activity, PPCallback<PPAccount> callback) {
        return new PPCallbackWrapped<PPAccount, LoginResult>(callback) {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // A null result is treated as an API error without a JSON result, and it reaches
                // the game as a failure.
                if (loginResult == null) {
                    onFail(new PPApiException((JsonResult<?>) null));
                    return;
                }
                ((PPAuthImpl) auth).setLoginResult(loginResult);
                // The game is answered before the newbie listener and the purchase retry run, so
                // both already find the stored login.
                onOriginalSuccess(new PPAccount(loginResult));

                if (loginResult.isNewbie()) {
                    PPCallback<Void> newbieListener = PPSdk.getOnNewbieListener();
                    if (newbieListener != null) {
                        newbieListener.onSuccess(null);
                    }
                }
                // This runs after every successful login, automatic login and merge.
                retryUnfinishedPurchases(activity);
            }
        };
    }

    /** After a login the SDK itself looks for paid purchases left unfinished and hands them to the retry listener. */
    private static void retryUnfinishedPurchases(Activity activity) {
        // Nothing is queried when no retry listener is registered. A null or empty list is not
        // reported, and only success is handled here.
        final PPCallback<List<IAPResult>> retryListener = PPSdk.getOnRetryPurchaseListener();
        if (retryListener == null) {
            return;
        }
        PPSdk.Purchase().retryUnfinishedPurchase(activity, new PPCallback<List<IAPResult>>() {
            @Override
            public void onSuccess(List<IAPResult> unfinished) {
                if (unfinished != null && !unfinished.isEmpty()) {
                    retryListener.onSuccess(unfinished);
                }
            }
        });
    }

    /**
     * Local part of logout and unregister: the login with its token, and the contacts hash (the
     * next member must upload the address book anew).
     */
    private void clearLogin() {
        ((PPAuthImpl) auth).logout();
        PPContactsUtil.removeContactsToHash();
    }

    /**
     * Only the cached member object changes, and nothing is sent to the server. Without a
     * logged-in member, nothing happens.
     */
    private void setLoginMemberImage(String url) {
        Member member = auth.getLoginMember();
        if (member != null) {
            member.setProfileImgUrl(url);
        }
    }

    /**
     * Turns the String result of a profile dialog into a one-entry map.
     */
    private static PPCallback<String> toMapCallback(final String key, final PPCallback<Map<String, String>> callback) {
        return new PPCallback<String>() {
            @Override
            public void onSuccess(String value) {
                // The base callback runs first, then the caller gets the map. For example, key
                // gender and value M give {gender=M}.
                super.onSuccess(value);
                Map<String, String> map = new HashMap<String, String>();
                map.put(key, value);
                callback.onSuccess(map);
            }

            @Override
            public void onFail(PPException e) {
                super.onFail(e);
                // A failure goes to the base callback, then to the caller unchanged.
                callback.onFail(e);
            }
        };
    }

    /**
     * A null area gives an empty map, not null. Serials become strings; for example, district
     * serial 11 is stored as "11" under district_srl.
     */
    private static Map<String, String> toAreaMap(MyArea myArea) {
        Map<String, String> map = new HashMap<String, String>();
        if (myArea != null) {
            map.put("district_srl", String.valueOf(myArea.getDistrictSrl()));
            map.put("district_name", myArea.getDistrictName());
            map.put("county_srl", String.valueOf(myArea.getCountySrl()));
            map.put("county_name", myArea.getCountyName());
        }
        return map;
    }

    /**
     * Profile types arrive from the game as names, in any case ("nickname", "AREA").
     */
    private static ProfileType toProfileType(String profileType) {
        // Null and names that match no constant both return null, and the callers turn that into
        // the unknown-type failure.
        if (profileType == null) {
            return null;
        }
        try {
            return ProfileType.valueOf(profileType.toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static PPException newNotLoginException() {
        return new PPException(PPMemberError.PP_ERROR_CODE_MEMBER, "not logged in");
    }

    /**
     * A null type appears as "null" in the message.
     */
    private static PPException newUnknownTypeException(String profileType) {
        return new PPException(PPMemberError.PP_ERROR_CODE_MEMBER, "unknown profile type: " + profileType);
    }
}
