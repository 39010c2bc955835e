package com.brareno.external;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.brareno.PPSdk;
import com.brareno.app.PPApp;
import com.brareno.auth.PPAuth;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.auth.request.PPRequestAuth;
import com.brareno.auth.request.PPRequestLogin;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.member.model.PPAccount;
import com.brareno.member.util.PPContactsUtil;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequest;

/**
 * Membership through an outside provider's account: the game logs in with the provider itself
 * and hands its user id and access token over.
 * <ul>
 * <li>POST /members/external/login (login params plus provider, external_uid,
 * external_access_token, gender, birth): a LoginResult</li>
 * <li>POST /members/external/logout, /members/external/unregister, /members/external/revoke
 * (provider; with the access token): a boolean</li>
 * </ul>
 * These run without a progress dialog: the facade calls them from Unity's thread.
 */
public class PPExternal {
    private static PPLogger logger = PPLoggerFactory.getLogger(PPExternal.class);

    /**
     * A lazily created singleton, built the same way as PPAuth.Factory.
     */
    public static class Factory {
        private static volatile PPExternal instance;

        public static PPExternal getInstance() {
            if (instance == null) {
                synchronized (PPExternal.class) {
                    if (instance == null) {
                        instance = new PPExternal();
                    }
                }
            }
            return instance;
        }
    }

    /**
     * 외부 계정으로 로그인합니다. The login is kept as the SDK's login and the callback gets the
     * account, as with Member().login; a new member also fires the newbie listener.
     */
    public void login(Activity activity, String provider, String externalUid, String externalAccessToken,
                      String gender, String birth, final PPCallback<PPAccount> callback) {
        logger.i("login, provider : %s", provider);

        PPRequest request = new PPRequestLogin<JsonResult<LoginResult>>(HttpScheme.HTTPS, HttpMethod.POST, "/members/external/login",
                new TypeToken<JsonResult<LoginResult>>() {
                });
        request.addParam("app_id", PPApp.getAppId());
        request.addParam("provider", provider);
        request.addParam("external_uid", externalUid);
        request.addParam("external_access_token", externalAccessToken);
        if (!TextUtils.isEmpty(gender)) {
            request.addParam("gender", gender);
        }
        if (!TextUtils.isEmpty(birth)) {
            request.addParam("birth", birth);
        }

        PPCallback<LoginResult> ppCallback = new PPCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                super.onSuccess(result);
                if (result == null || result.getMember() == null) {
                    callback.onFail(new PPException(-1, "external login returned no member"));
                    return;
                }
                getAuth().setLoginResult(result);
                callback.onSuccess(new PPAccount(result));

                PPCallback<Void> newbieListener = PPSdk.getOnNewbieListener();
                if (result.isNewbie() && newbieListener != null) {
                    newbieListener.onSuccess(null);
                }
            }

            @Override
            public void onFail(PPException e) {
                super.onFail(e);
                logger.w("external login fail", e);
                callback.onFail(e);
            }
        };
        PPNetwork.requestCallback(request, ppCallback);
    }

    /**
     * 외부 계정 로그아웃. After the server has unlinked the session the SDK login is dropped.
     */
    public void logout(Activity activity, String provider, final PPCallback<Boolean> callback) {
        logger.i("logout, provider : %s", provider);
        requestAndLogout(activity, "/members/external/logout", provider, callback);
    }

    /**
     * 외부 계정 회원 탈퇴. After the server has removed the member the SDK login is dropped.
     */
    public void unregister(Activity activity, String provider, final PPCallback<Boolean> callback) {
        logger.i("unregister, provider : %s", provider);
        requestAndLogout(activity, "/members/external/unregister", provider, callback);
    }

    /**
     * 외부 계정 연결 해제. Only the server is told; the SDK login stays.
     */
    public void revoke(String provider, final PPCallback<Boolean> callback) {
        logger.i("revoke, provider : %s", provider);
        PPNetwork.requestCallback(newProviderRequest("/members/external/revoke", provider), callback);
    }

    private void requestAndLogout(Activity activity, String path, String provider, final PPCallback<Boolean> callback) {
        PPCallback<Boolean> ppCallback = new PPCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                super.onSuccess(result);
                // The same local clean-up as Member().logout: the login and the contacts hash.
                getAuth().logout();
                PPContactsUtil.removeContactsToHash();
                callback.onSuccess(result == null ? Boolean.TRUE : result);
            }

            @Override
            public void onFail(PPException e) {
                super.onFail(e);
                logger.w("external request fail", e);
                callback.onFail(e);
            }
        };
        PPNetwork.requestCallback(newProviderRequest(path, provider), ppCallback);
    }

    private PPRequest newProviderRequest(String path, String provider) {
        PPRequest request = new PPRequestAuth<JsonResult<Boolean>>(HttpScheme.HTTPS, HttpMethod.POST, path,
                new TypeToken<JsonResult<Boolean>>() {
                });
        request.addParam("app_id", PPApp.getAppId());
        request.addParam("provider", provider);
        return request;
    }

    private static PPAuthImpl getAuth() {
        return (PPAuthImpl) PPAuth.Factory.getInstance();
    }
}
