/*
 * An Android activity that reads a command code and request id from its launch intent and
 * dispatches to the matching SDK call, passing itself as the context. Every SDK call gets a
 * PPUnityWrapperCallback built from this activity and the request id, which carries the outcome
 * back under the id the game supplied. The constants are the shared protocol with PPFacadeWrapper,
 * which writes the same keys. Activity results are forwarded to PPCallbackManager so that SDK
 * screens launched from here can complete.
 */
package com.brareno.unity3d;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.brareno.PPSdk;
import com.brareno.base.manager.PPCallbackManager;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.base.manager.PPPermissionManager;
import com.brareno.unity.PPUnityReflection;
import com.brareno.unity.callback.PPUnityWrapperCallback;

import java.util.Locale;
import java.util.Map;

public class PPUnityActivity extends Activity {
    /**
     * PPFacadeWrapper imports these keys and codes statically. The codes are grouped by feature
     * and only need to be distinct, not ordered: grant is 900 and check is 910.
     */
    protected static final String KEY_REQUEST = "request_id";
    protected static final String KEY_COMMAND = "command";

    protected static final int COMMAND_MAINTENANCE = 1;

    protected static final int COMMAND_LOGIN = 10;
    protected static final int COMMAND_MERGE = 20;
    protected static final int COMMAND_LOGOUT = 30;
    protected static final int COMMAND_UNREGISTER = 40;
    protected static final int COMMAND_CERTIFY_VALID_ACCOUNT = 50;

    protected static final int COMMAND_CHECK_PUBLISHER_POLICY = 200;
    protected static final int COMMAND_TERMS_AND_POLICY = 210;
    protected static final int COMMAND_PERSON_CERT = 300;
    protected static final int COMMAND_BANNER = 400;

    protected static final int COMMAND_DASHBOARD = 500;
    protected static final int COMMAND_SHARE_INVITATION = 510;
    protected static final int COMMAND_OPEN_PROFILE = 520;
    protected static final int COMMAND_CUSTOMER_CENTER = 600;

    protected static final int COMMAND_PURCHASE = 700;
    protected static final int COMMAND_PURCHASE_CI = 710;

    protected static final int COMMAND_CHECK_PERMISSION = 910;
    protected static final int COMMAND_GRANT_PERMISSION = 900;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before the window content is created, so this call
        // comes ahead of super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        hideSystemUI();

        Intent intent = getIntent();

        // Without a command there is nothing to dispatch, so the activity closes at once.
        if (intent == null || !intent.hasExtra(KEY_COMMAND)) {
            finish();
            return;
        }

        // The default 0 matches no case. Any unknown code likewise falls through the switch
        // without making an SDK call and without finishing.
        switch (intent.getIntExtra(KEY_COMMAND, 0)) {
            // 점검
            case COMMAND_MAINTENANCE:
                checkMaintenance(intent.getStringExtra(KEY_REQUEST));
                break;

            // 로그인
            case COMMAND_LOGIN:
                login(intent.getStringExtra(KEY_REQUEST));
                break;

            case COMMAND_MERGE:
                openMergeToPmangId(intent.getStringExtra(KEY_REQUEST));
                break;

            case COMMAND_LOGOUT:
                logout(intent.getStringExtra(KEY_REQUEST));
                break;

            case COMMAND_UNREGISTER:
                unregisterAnonymousUser(intent.getStringExtra(KEY_REQUEST));
                break;

            case COMMAND_CERTIFY_VALID_ACCOUNT:
                certifyValidAccount(intent.getStringExtra("eventCode"), intent.getStringExtra(KEY_REQUEST));
                break;

            // 퍼블리셔 약관 체크
            case COMMAND_CHECK_PUBLISHER_POLICY:
                checkPublisherPolicy(intent.getStringExtra(KEY_REQUEST));
                break;

            case COMMAND_TERMS_AND_POLICY:
                openTermsAndPolicy(intent.getStringExtra(KEY_REQUEST));
                break;

            // 권한
            case COMMAND_CHECK_PERMISSION:
                checkPPPermissions(intent.getStringExtra(KEY_REQUEST), intent.getStringExtra("permission"));
                break;

            case COMMAND_GRANT_PERMISSION:
                // required defaults to false when the extra is absent.
                grantPermissions(intent.getStringExtra(KEY_REQUEST),
                        intent.getStringExtra("permission"),
                        intent.getBooleanExtra("required", false),
                        intent.getStringExtra("popupMessage"));
                break;

            case COMMAND_CUSTOMER_CENTER:
                openCustomerCenter(intent.getStringExtra("category"), intent.getStringExtra(KEY_REQUEST));
                break;

            // 본인인증
            case COMMAND_PERSON_CERT:
                openPersonCert(intent.getStringExtra(KEY_REQUEST), intent.getStringExtra("eventCode"));
                break;

            // 배너
            case COMMAND_BANNER:
                openPromotionBanner(intent.getStringExtra(KEY_REQUEST), intent.getStringExtra("payload"));
                break;

            // 대쉬보드 오픈
            case COMMAND_DASHBOARD:
                openDashboard(intent.getStringExtra(KEY_REQUEST));
                break;

            case COMMAND_SHARE_INVITATION:
                shareInvitation(intent.getBooleanExtra("isReview", false), intent.getStringExtra(KEY_REQUEST));
                break;

            case COMMAND_OPEN_PROFILE:
                openProfile(intent.getStringExtra("profileType"), intent.getStringExtra(KEY_REQUEST));
                break;

            case COMMAND_PURCHASE:
                purchase(intent.getStringExtra("storeInAppId"), intent.getBooleanExtra("isFirstPay", false), intent.getStringExtra("userPayload"), intent.getStringExtra(KEY_REQUEST));
                break;

            case COMMAND_PURCHASE_CI:
                purchase(intent.getStringExtra("storeInAppId"), intent.getBooleanExtra("isFirstPay", false), intent.getStringExtra("userPayload"), intent.getStringExtra("ci"), intent.getStringExtra("ciIssueDate"), intent.getStringExtra(KEY_REQUEST));
                break;
        }
    }

    private void checkMaintenance(String requestId) {
        // Each dispatch method follows this pattern: this activity is the SDK context, and the
        // request id is wrapped in a callback bound to this activity.
        PPSdk.Banner().checkMaintenanceBanner(this, new PPUnityWrapperCallback<>(this, requestId));
    }

    private void login(String requestId) {
        PPSdk.Member().login(this, new PPUnityWrapperCallback<>(this, requestId));
    }

    private void openMergeToPmangId(String requestId) {
        PPSdk.Member().merge(this, new PPUnityWrapperCallback<>(this, requestId));
    }

    private void logout(String requestId) {
        PPSdk.Member().logout(this, new PPUnityWrapperCallback<>(this, requestId));
    }

    void unregisterAnonymousUser(String requestId) {
        PPSdk.Member().unregisterAnonymous(this, new PPUnityWrapperCallback<>(this, requestId));
    }

    void certifyValidAccount(String eventCode, String requestId) {
        PPSdk.Member().certifyValidAccount(this, eventCode, new PPUnityWrapperCallback<>(this, requestId));
    }

    private void checkPublisherPolicy(String requestId) {
        PPSdk.Eula().checkPublisherPolicy(this, new PPUnityWrapperCallback<>(this, requestId));
    }

    void openTermsAndPolicy(String requestId) {
        PPSdk.Eula().openTermsAndPolicy(this, new PPUnityWrapperCallback<>(this, requestId));
    }

    void openCustomerCenter(String category, String requestId) {
        PPSdk.CustomerCenter().openCustomerCenter(this, category, new PPUnityWrapperCallback<>(this, requestId));
    }

    private void openPersonCert(String requestId, String eventCode) {
        PPSdk.Auth().openPersonCert(this, eventCode, new PPUnityWrapperCallback<>(this, requestId));
    }

    private void openPromotionBanner(String requestId, String payload) {
        PPSdk.Banner().openPromotionBanner(this, payload, new PPUnityWrapperCallback<>(this, requestId));
    }

    void openDashboard(String requestId) {
        PPSdk.Member().openDashboard(this, new PPUnityWrapperCallback<>(this, requestId));
    }

    void shareInvitation(boolean isReview, String requestId) {
        PPSdk.Member().shareInvitation(this, isReview, new PPUnityWrapperCallback<>(this, requestId));
    }

    void openProfile(final String profileType, String requestId) {
        // The anonymous subclass overrides only onSuccess. It finishes this activity first, then
        // sends the serialized map followed by a profile_type fragment built from the captured
        // profileType with the default locale. For profileType "main", the appended text is ,
        // "profile_type":"main".
        PPSdk.Member().openProfile(this, profileType, new PPUnityWrapperCallback<Map<String, String>>(this, requestId) {
            @Override
            public void onSuccess(Map<String, String> stringStringMap) {
                PPUnityActivity.this.finish();
                this.sendSuccessMessage(PPGsonManager.getInstance().toJson(stringStringMap) + String.format(Locale.getDefault(), ", \"profile_type\":\"%s\"", profileType));
            }
        });
    }

    void purchase(String storeInAppId, boolean isFirstPay, String userPayload, String requestId) {
        // The purchase starts from the Unity activity obtained by reflection rather than from this
        // activity, while the callback stays bound to this activity and the request id.
        PPSdk.Purchase().purchase(PPUnityReflection.getUnityActivity(), storeInAppId, isFirstPay, userPayload, new PPUnityWrapperCallback(this, requestId));
    }

    void purchase(String storeInAppId, boolean isFirstPay, String userPayload, String ci, String ciIssueDate, String requestId) {
        PPSdk.Purchase().purchase(PPUnityReflection.getUnityActivity(), storeInAppId, isFirstPay, userPayload, ci, ciIssueDate, new PPUnityWrapperCallback(this, requestId));
    }

    private void checkPPPermissions(String requestId, String permission) {
        // Splitting on ':' turns "a:b" into two permissions. A null permission throws here.
        String[] permissions = permission.split(":");
        PPPermissionManager manager = new PPPermissionManager(this);
        manager.setPermission(permissions);
        // This path always asks for the guide dialog and always treats the permissions as
        // required, whatever the caller wants.
        manager.setShowGuideDialogFor23More(true);
        manager.setRequiredFor23More(true);
        manager.checkPermission(new PPUnityWrapperCallback<>(this, requestId));
    }

    private void grantPermissions(String requestId, String permission, boolean required, String popupMessage) {
        String[] permissions = permission.split(":");
        PPPermissionManager manager = new PPPermissionManager(this);
        manager.setPermission(permissions);
        manager.setRequiredFor23More(required);
        // Each two-character backslash-n sequence sent from the game becomes a real line break, so
        // Line1\nLine2 shows as two lines. popupMessage must be non-null.
        manager.setPopupMessageFor23Less(popupMessage.replace("\\n", "\n"));
        manager.checkPermission(new PPUnityWrapperCallback<>(this, requestId));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities the SDK starts from this host go to PPCallbackManager, so the SDK
        // flows begun here receive them.
        PPCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void hideSystemUI() {
        // Set the IMMERSIVE flag.
        // Set the content to appear under the system bars so that the content
        // doesn't resize when the system bars hide and show.
        View decorView = getWindow().getDecorView();

        // Flags build up by API level. Below 14 uiOptions stays 0. API 14 and 15 get only
        // HIDE_NAVIGATION. API 16 to 18 get everything except IMMERSIVE. API 19 and above get all
        // six flags.
        int uiOptions = 0;
        if (Build.VERSION.SDK_INT >= 16)
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= 14)
            uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (Build.VERSION.SDK_INT >= 16)
            uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= 19) {
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE;
        }

        decorView.setSystemUiVisibility(uiOptions);
    }
}
