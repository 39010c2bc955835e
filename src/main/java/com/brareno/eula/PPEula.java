package com.brareno.eula;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.brareno.R;
import com.brareno.app.PPApp;
import com.brareno.base.PPBase;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.exception.PPInitException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.util.PPWebUtil;
import com.brareno.device.util.PPDeviceUtil;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.exception.PPNetworkException;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequest;

/**
 * Publisher policy, terms and advertising consent. The agreement flags are kept in the SDK data
 * cache (SharedPreferences); the policy text and the terms page come from the platform server.
 */
public class PPEula {
    private static PPLogger logger = PPLoggerFactory.getLogger(PPEula.class);

    private static final String KEY_PUBLISHER_POLICY = "pp_eula_publisher_policy";
    private static final String KEY_AGREE_ALL_POLICY = "pp_eula_agree_all_policy";
    private static final String KEY_ADVERTISE_TERM = "pp_eula_advertise_term";
    private static final String KEY_ADVERTISE_NIGHT_TERM = "pp_eula_advertise_night_term";

    /**
     * A lazily created singleton, built the same way as PPAuth.Factory.
     */
    public static class Factory {
        private static volatile PPEula instance;
        public static PPEula getInstance() {
            if (instance == null) {
                synchronized (PPEula.class) {
                    if (instance == null) {
                        instance = new PPEula();
                    }
                }
            }
            return instance;
        }
    }

    /**
     * The agreements live in the SDK data cache, which PPSdk.initialize sets up: before it each
     * call here fails as the SDK's other calls do.
     */
    public void checkInitialized() {
        // Throws rather than returning the false defaults, so a call before initialisation cannot
        // be read as "not agreed".
        if (PPBase.Factory.getInstance().getAppContext() == null) {
            throw new PPInitException("PPSdk is not initialized");
        }
    }

    public void setPublisherPolicy(boolean isAgreed) {
        checkInitialized();
        logger.i("setPublisherPolicy, agreed : %b", isAgreed);
        PPDataCacheManager.putBoolean(KEY_PUBLISHER_POLICY, isAgreed);
    }

    public boolean isPublisherPolicy() {
        checkInitialized();
        return PPDataCacheManager.getBoolean(KEY_PUBLISHER_POLICY, false);
    }

    /**
     * Agreeing to all policies includes the publisher policy.
     */
    public void setAgreeAllPolicy(boolean isAgreed) {
        checkInitialized();
        logger.i("setAgreeAllPolicy, agreed : %b", isAgreed);
        // The all-policy flag is written first. Passing false also withdraws the publisher policy,
        // not only the all-policy flag.
        PPDataCacheManager.putBoolean(KEY_AGREE_ALL_POLICY, isAgreed);
        setPublisherPolicy(isAgreed);
    }

    public boolean isAgreeAllPolicy() {
        checkInitialized();
        return PPDataCacheManager.getBoolean(KEY_AGREE_ALL_POLICY, false);
    }

    /**
     * 광고성 정보 수신 동의와 야간(21시~08시) 수신 동의를 저장합니다.
     */
    public void updateAdvertiseAgree(boolean adTerm, boolean adNightTerm) {
        checkInitialized();
        logger.i("updateAdvertiseAgree, adTerm : %b, adNightTerm : %b", adTerm, adNightTerm);
        PPDataCacheManager.putBoolean(KEY_ADVERTISE_TERM, adTerm);
        // The two flags are independent; night consent is stored even when adTerm is false.
        PPDataCacheManager.putBoolean(KEY_ADVERTISE_NIGHT_TERM, adNightTerm);
    }

    public boolean isAdvertiseTerm() {
        checkInitialized();
        return PPDataCacheManager.getBoolean(KEY_ADVERTISE_TERM, false);
    }

    /**
     * Without this agreement "ad" pushes are not shown at night.
     */
    public boolean isAdvertiseNightTerm() {
        checkInitialized();
        return PPDataCacheManager.getBoolean(KEY_ADVERTISE_NIGHT_TERM, false);
    }

    /**
     * 퍼블리셔 정책 동의를 확인합니다. If it is not agreed yet, the policy text is fetched from the
     * server and shown in a dialog. The callback gets true when the policy is agreed (now or
     * before) or the app has none, false when the user declines.
     */
    public void checkPublisherPolicy(final Activity activity, final PPCallback<Boolean> callback) {
        logger.i("checkPublisherPolicy");

        boolean agreed;
        try {
            // An initialisation failure reaches the callback as a PPNetworkException, so this
            // method does not throw for it.
            agreed = isPublisherPolicy();
        } catch (PPInitException e) {
            callback.onFail(new PPNetworkException(e));
            return;
        }
        // Already agreed: the answer comes at once, with no request and no dialog.
        if (agreed) {
            callback.onSuccess(Boolean.TRUE);
            return;
        }

        PPRequest request = eulaRequest("publisher");

        PPNetwork.requestCallback(request, new PPCallback<String>() {
            @Override
            public void onSuccess(String policy) {
                // No policy text means this app's publisher asks for no separate agreement.
                if (TextUtils.isEmpty(policy)) {
                    // Stored as agreed, so later checks answer without a request.
                    setPublisherPolicy(true);
                    callback.onSuccess(Boolean.TRUE);
                    return;
                }

                // With no live activity to host the dialog, the result is false and nothing is
                // stored, so the next check asks again.
                if (activity == null || activity.isFinishing()) {
                    callback.onSuccess(Boolean.FALSE);
                    return;
                }

                showPolicyDialog(activity, policy, callback);
            }

            @Override
            public void onFail(PPException e) {
                logger.w("checkPublisherPolicy fail", e);
                callback.onFail(e);
            }
        });
    }

    private void showPolicyDialog(Activity activity, String policy, final PPCallback<Boolean> callback) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button agrees. Declining stores nothing, so the dialog returns
                // on the next check.
                boolean agreed = (which == DialogInterface.BUTTON_POSITIVE);
                if (agreed) {
                    // Stored before the callback runs, so a check from inside the callback already
                    // sees true.
                    setPublisherPolicy(true);
                }
                dialog.dismiss();
                callback.onSuccess(agreed);
            }
        };

        // Not cancelable, so the callback always gets an answer.
        new AlertDialog.Builder(activity)
                .setMessage(policy)
                .setCancelable(false)
                .setPositiveButton(R.string.pp_btn_confirm, listener)
                .setNegativeButton(R.string.pp_btn_deny, listener)
                .show();
    }

    /**
     * 이용약관 및 개인정보 처리방침을 엽니다. The page address comes from the server; the callback
     * succeeds once the page is opened.
     */
    public void openTermsAndPolicy(final Activity activity, final PPCallback<Void> callback) {
        logger.i("openTermsAndPolicy");

        PPRequest request = eulaRequest("terms");

        PPNetwork.requestCallback(request, new PPCallback<String>() {
            @Override
            public void onSuccess(String url) {
                // An empty url is a failure with code -1, so success always means a page was
                // handed to the browser.
                if (TextUtils.isEmpty(url)) {
                    callback.onFail(new PPException(-1, "terms url is empty"));
                    return;
                }

                // A missing browser is only logged, so success means the open was attempted.
                PPWebUtil.openUrlView(activity, url);
                callback.onSuccess(null);
            }

            @Override
            public void onFail(PPException e) {
                logger.w("openTermsAndPolicy fail", e);
                callback.onFail(e);
            }
        });
    }

    /** The GET of one of the app's agreement texts, in the device's language. */
    private static PPRequest eulaRequest(String page) {
        // The page name is appended to the path: "terms" gives "/apps/{app_id}/eula/terms". The
        // locale picks the language of the text.
        PPRequest request = new PPRequest(HttpScheme.HTTPS, HttpMethod.GET, "/apps/{app_id}/eula/" + page,
                new TypeToken<JsonResult<String>>() {
                }, false);
        request.addParam("app_id", PPApp.getAppId());
        request.addParam("locale", PPDeviceUtil.getLocale());
        return request;
    }
}
