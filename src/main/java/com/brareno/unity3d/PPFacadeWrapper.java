/*
 * Turns each facade call from the game into an Android intent that launches PPUnityActivity on top
 * of the Unity activity obtained by reflection. Every override follows the same steps: it logs,
 * puts a command code under KEY_COMMAND, puts the caller's request id under KEY_REQUEST and any
 * arguments under plain string keys, then starts the intent. PPUnityActivity.onCreate reads back
 * the same command codes and key strings and runs the matching SDK call, so the two sides must
 * change together.
 */
package com.brareno.unity3d;

import static com.brareno.unity3d.PPUnityActivity.*;

import android.app.Activity;
import android.content.Intent;

import com.brareno.unity.PPUnityReflection;

/**
 * No override returns a result. The request id is the only link between this call and its outcome,
 * because PPUnityActivity hands it to the callback it builds for the SDK call.
 */
public class PPFacadeWrapper extends PPFacade {
    @Override
    void login(String requestId) {
        logger.d("login");
        // The Unity activity serves as the intent's context and also starts the intent, so
        // PPUnityActivity opens on top of the current Unity screen.
        Activity activity = PPUnityReflection.getUnityActivity();

        Intent intent = new Intent(activity, PPUnityActivity.class);
        // The command must be stored as an int. onCreate reads it with getIntExtra, and a code
        // with no matching case is dispatched nowhere.
        intent.putExtra(KEY_COMMAND, COMMAND_LOGIN);
        intent.putExtra(KEY_REQUEST, requestId);

        activity.startActivity(intent);
    }

    @Override
    void openMergeToPmangID(String requestId) {
        logger.d("openMergeToPmangID");
        Activity activity = PPUnityReflection.getUnityActivity();

        Intent intent = new Intent(activity, PPUnityActivity.class);
        intent.putExtra(KEY_COMMAND, COMMAND_MERGE);
        intent.putExtra(KEY_REQUEST, requestId);

        activity.startActivity(intent);
    }

    @Override
    void logout(String requestId) {
        logger.d("logout");
        Activity activity = PPUnityReflection.getUnityActivity();

        Intent intent = new Intent(activity, PPUnityActivity.class);
        intent.putExtra(KEY_COMMAND, COMMAND_LOGOUT);
        intent.putExtra(KEY_REQUEST, requestId);

        activity.startActivity(intent);
    }

    @Override
    void unregisterAnonymousUser(String requestId) {
        logger.d("unregisterAnonymousUser");
        Activity activity = PPUnityReflection.getUnityActivity();

        Intent intent = new Intent(activity, PPUnityActivity.class);
        intent.putExtra(KEY_COMMAND, COMMAND_UNREGISTER);
        intent.putExtra(KEY_REQUEST, requestId);

        activity.startActivity(intent);
    }

    @Override
    void certifyValidAccount(String eventCode, String requestId) {
        logger.d("certifyValidAccount");
        Activity activity = PPUnityReflection.getUnityActivity();

        Intent intent = new Intent(activity, PPUnityActivity.class);
        // The arguments come in the order (eventCode, requestId). The
        // COMMAND_CERTIFY_VALID_ACCOUNT case reads "eventCode" back and passes the values in that
        // same order.
        intent.putExtra(KEY_COMMAND, COMMAND_CERTIFY_VALID_ACCOUNT);
        intent.putExtra(KEY_REQUEST, requestId);
        intent.putExtra("eventCode", eventCode);

        activity.startActivity(intent);
    }

    @Override
    void checkMaintenanceBanner(String requestId) {
        logger.d("checkMaintenanceBanner");
        Activity activity = PPUnityReflection.getUnityActivity();

        Intent intent = new Intent(activity, PPUnityActivity.class);
        intent.putExtra(KEY_COMMAND, COMMAND_MAINTENANCE);
        intent.putExtra(KEY_REQUEST, requestId);

        activity.startActivity(intent);
    }

    @Override
    void openPromotionBanner(String requestId, String payload) {
        logger.d("openPromotionBanner");
        Activity activity = PPUnityReflection.getUnityActivity();

        Intent intent = new Intent(activity, PPUnityActivity.class);
        intent.putExtra(KEY_COMMAND, COMMAND_BANNER);
        intent.putExtra(KEY_REQUEST, requestId);
        // The COMMAND_BANNER case reads "payload" back and passes it unchanged to
        // openPromotionBanner.
        intent.putExtra("payload", payload);

        activity.startActivity(intent);
    }

    @Override
    void checkPublisherPolicy(String requestId) {
        logger.d("checkPublisherPolicy");
        Activity activity = PPUnityReflection.getUnityActivity();

        Intent intent = new Intent(activity, PPUnityActivity.class);
        intent.putExtra(KEY_COMMAND, COMMAND_CHECK_PUBLISHER_POLICY);
        intent.putExtra(KEY_REQUEST, requestId);

        activity.startActivity(intent);
    }

    @Override
    void openTermsAndPolicy(String requestId) {
        logger.d("openTermsAndPolicy");
        Activity activity = PPUnityReflection.getUnityActivity();

        Intent intent = new Intent(activity, PPUnityActivity.class);
        intent.putExtra(KEY_COMMAND, COMMAND_TERMS_AND_POLICY);
        intent.putExtra(KEY_REQUEST, requestId);

        activity.startActivity(intent);
    }

    @Override
    void openPersonCert(String requestId, String eventCode) {
        logger.d("openPersonCert");
        Activity activity = PPUnityReflection.getUnityActivity();

        Intent intent = new Intent(activity, PPUnityActivity.class);
        // Extras are stored by name, so putting KEY_REQUEST before KEY_COMMAND changes nothing.
        // This method takes (requestId, eventCode), the reverse of certifyValidAccount.
        intent.putExtra(KEY_REQUEST, requestId);
        intent.putExtra(KEY_COMMAND, COMMAND_PERSON_CERT);
        intent.putExtra("eventCode", eventCode);

        activity.startActivity(intent);
    }

    @Override
    void openDashboard(String requestId) {
        logger.d("openDashboard");
        Activity activity = PPUnityReflection.getUnityActivity();

        Intent intent = new Intent(activity, PPUnityActivity.class);
        intent.putExtra(KEY_COMMAND, COMMAND_DASHBOARD);
        intent.putExtra(KEY_REQUEST, requestId);

        activity.startActivity(intent);
    }

    @Override
    void shareInvitation(boolean isReview, String requestId) {
        logger.d("shareInvitation");
        Activity activity = PPUnityReflection.getUnityActivity();

        Intent intent = new Intent(activity, PPUnityActivity.class);
        intent.putExtra(KEY_COMMAND, COMMAND_SHARE_INVITATION);
        intent.putExtra(KEY_REQUEST, requestId);
        // Stored as a boolean extra. onCreate reads it with a default of false, so a missing value
        // behaves the same as false.
        intent.putExtra("isReview", isReview);

        activity.startActivity(intent);
    }

    @Override
    void openProfile(String profileType, String requestId) {
        logger.d("openProfile:" + profileType);
        Activity activity = PPUnityReflection.getUnityActivity();

        Intent intent = new Intent(activity, PPUnityActivity.class);
        intent.putExtra(KEY_COMMAND, COMMAND_OPEN_PROFILE);
        intent.putExtra(KEY_REQUEST, requestId);
        // PPUnityActivity.openProfile also echoes profileType back in its success message.
        intent.putExtra("profileType", profileType);

        activity.startActivity(intent);
    }

    @Override
    void openCustomerCenter(String category, String requestId) {
        logger.d("openCustomerCenter");
        Activity activity = PPUnityReflection.getUnityActivity();

        Intent intent = new Intent(activity, PPUnityActivity.class);
        intent.putExtra(KEY_COMMAND, COMMAND_CUSTOMER_CENTER);
        intent.putExtra(KEY_REQUEST, requestId);
        intent.putExtra("category", category);

        activity.startActivity(intent);
    }

    @Override
    void purchase(String storeInAppId, boolean isFirstPay, String userPayload, String requestId) {
        logger.d("purchase");
        Activity activity = PPUnityReflection.getUnityActivity();

        Intent intent = new Intent(activity, PPUnityActivity.class);
        // COMMAND_PURCHASE (700) selects the four-argument purchase in PPUnityActivity. The CI
        // overload below uses COMMAND_PURCHASE_CI (710), so the receiver knows to also read "ci"
        // and "ciIssueDate".
        intent.putExtra(KEY_COMMAND, COMMAND_PURCHASE);
        intent.putExtra(KEY_REQUEST, requestId);
        intent.putExtra("storeInAppId", storeInAppId);
        intent.putExtra("isFirstPay", isFirstPay);
        intent.putExtra("userPayload", userPayload);

        activity.startActivity(intent);
    }

    @Override
    void purchase(String storeInAppId, boolean isFirstPay, String userPayload, String ci, String ciIssueDate, String requestId) {
        logger.d("purchase ci");
        Activity activity = PPUnityReflection.getUnityActivity();

        Intent intent = new Intent(activity, PPUnityActivity.class);
        // These are the same extras as the plain purchase plus "ci" and "ciIssueDate". Only the
        // different command code tells the receiver which overload to call.
        intent.putExtra(KEY_COMMAND, COMMAND_PURCHASE_CI);
        intent.putExtra(KEY_REQUEST, requestId);
        intent.putExtra("storeInAppId", storeInAppId);
        intent.putExtra("isFirstPay", isFirstPay);
        intent.putExtra("userPayload", userPayload);
        intent.putExtra("ci", ci);
        intent.putExtra("ciIssueDate", ciIssueDate);

        activity.startActivity(intent);
    }

    @Override
    void checkPPPermissions(String requestId, String permission) {
        logger.d("checkPermissions");
        Activity activity = PPUnityReflection.getUnityActivity();

        Intent intent = new Intent(activity, PPUnityActivity.class);
        intent.putExtra(KEY_COMMAND, COMMAND_CHECK_PERMISSION);
        intent.putExtra(KEY_REQUEST, requestId);
        // permission is a colon-separated list such as
        // "android.permission.CAMERA:android.permission.RECORD_AUDIO". PPUnityActivity splits it
        // on ':', so it must not be null.
        intent.putExtra("permission", permission);

        activity.startActivity(intent);
    }

    @Override
    void grantPermissions(String requestId, String permission, boolean required, String popupMessage) {
        logger.d("grantPermissions");
        Activity activity = PPUnityReflection.getUnityActivity();

        Intent intent = new Intent(activity, PPUnityActivity.class);
        intent.putExtra(KEY_COMMAND, COMMAND_GRANT_PERMISSION);
        intent.putExtra(KEY_REQUEST, requestId);
        intent.putExtra("permission", permission);
        // Unlike checkPPPermissions, here the caller decides whether the permissions are required
        // and supplies the popup text. The COMMAND_GRANT_PERMISSION case reads both back.
        intent.putExtra("required", required);
        intent.putExtra("popupMessage", popupMessage);

        activity.startActivity(intent);
    }
}
