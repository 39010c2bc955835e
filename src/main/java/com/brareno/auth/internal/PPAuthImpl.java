package com.brareno.auth.internal;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.reflect.TypeToken;
import com.brareno.app.request.PPRequestApp;
import com.brareno.auth.PPAuth;
import com.brareno.auth.request.PPRequestAuth;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.PPBase;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.member.api.model.Member;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequest;
import com.brareno.push.PPPushRemote;
import com.brareno.push.internal.PPPushRemoteImpl;

import java.util.Locale;
import java.util.Map;

/**
 * Login state of the SDK. The login result lives in memory; the access token and the last
 * member's nickname are also cached, so a push handled in a fresh process still sees them.
 */
public class PPAuthImpl implements PPAuth {
    private static final PPLogger logger = PPLoggerFactory.getLogger(PPAuthImpl.class);

    private static final String KEY_ACCESS_TOKEN = "pp_auth_access_token";
    private static final String KEY_LAST_LOGIN_NICKNAME = "pp_auth_last_login_nickname";
    private static final int PP_ERROR_CODE_AUTH = 100;
    private static final String CERT_RESULT_URI = "ppsdk://cert";

    /**
     * Readers copy this field into a local once, so a logout from another thread cannot null it
     * between the check and the use.
     */
    private volatile LoginResult loginResult;

    @Override
    public Member getLoginMember() {
        LoginResult result = loginResult;
        return result == null ? null : result.getMember();
    }

    @Override
    public LoginResult getLoginResult() {
        return loginResult;
    }

    @Override
    public String getAccessToken() {
        LoginResult result = loginResult;
        if (result != null && !TextUtils.isEmpty(result.getAccessToken())) {
            return result.getAccessToken();
        }
        return getCache(KEY_ACCESS_TOKEN);
    }

    @Override
    public boolean isLogin() {
        // Needs both a member and a token: in a fresh process only the cached token survives, so
        // this stays false until a login or setLoginMember.
        return getLoginMember() != null && !TextUtils.isEmpty(getAccessToken());
    }

    /**
     * Stores a successful login: the result, its access token and the member's nickname.
     */
    public void setLoginResult(LoginResult result) {
        // Null clears only the memory; unlike logout, the cached token is kept.
        loginResult = result;
        if (result == null) {
            return;
        }
        if (!TextUtils.isEmpty(result.getAccessToken())) {
            putCache(KEY_ACCESS_TOKEN, result.getAccessToken());
        }
        if (result.getMember() != null && !TextUtils.isEmpty(result.getMember().getNickname())) {
            setLastLoginMemberNickname(result.getMember().getNickname());
        }
        // Push tokens are registered per member: each login registers the device's token anew, for this member.
        PPPushRemoteImpl push = (PPPushRemoteImpl) PPPushRemote.Factory.getInstance();
        push.deletePushToken();
        // The registration outcome is ignored through an empty callback.
        push.registerPushToken(PPBase.Factory.getInstance().getAppContext(), new PPCallback<Boolean>());
    }

    /**
     * Replaces the member of the current login, e.g. with fresh data from /members/@self.
     */
    public void setLoginMember(Member member) {
        LoginResult result = loginResult;
        if (result == null) {
            // A result made here has no token, so getAccessToken falls back to the cache.
            result = new LoginResult();
            loginResult = result;
        }
        result.setMember(member);
    }

    /**
     * Forgets the login here only; the server is not told. The last nickname is kept.
     */
    public void logout() {
        // The nickname cache is left on purpose, for the next login screen.
        loginResult = null;
        removeCache(KEY_ACCESS_TOKEN);
        logger.d("logout");
    }

    public void setLastLoginMemberNickname(String nickname) {
        putCache(KEY_LAST_LOGIN_NICKNAME, nickname);
    }

    public String getLastLoginMemberNickname() {
        return getCache(KEY_LAST_LOGIN_NICKNAME);
    }

    /**
     * No person-certification page is known to this SDK build, so the callback always fails
     * (first with a login error when nobody is logged in).
     */
    @Override
    /**
     * The certification is the platform's web page, shown in a full-screen dialog; it redirects to
     * CERT_RESULT_URI with result=ok once the person is certified. Back cancels.
     */
    public void openPersonCert(Activity activity, final String certType, final PPCallback<Void> callback) {
        if (callback == null) {
            return;
        }
        callback.onPrepare();
        if (!isLogin()) {
            callback.onFail(new PPException(PP_ERROR_CODE_AUTH, "not logged in"));
            callback.onComplete();
            return;
        }
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
        WebView web = new WebView(activity);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every other URL loads in the WebView as usual.
                if (!url.startsWith(CERT_RESULT_URI)) {
                    return false;
                }
                dialog.setOnCancelListener(null);
                dialog.dismiss();
                // Only result=ok succeeds; any other value, or none, fails with certType in the
                // message.
                if ("ok".equals(Uri.parse(url).getQueryParameter("result"))) {
                    callback.onSuccess(null);
                } else {
                    callback.onFail(new PPException(PP_ERROR_CODE_AUTH, "person certification failed: " + certType));
                }
                callback.onComplete();
                return true;
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                // Back cancels the dialog, which reports PPCancelException.
                callback.onFail(new PPCancelException());
                callback.onComplete();
            }
        });
        dialog.setContentView(web);
        dialog.show();
        // Both values are URL-encoded; isLogin above ensures the token is not empty.
        web.loadUrl(PPNetwork.getApiServerUrl() + "/members/certify/page?event_code=" + Uri.encode(certType)
                + "&access_token=" + Uri.encode(getAccessToken()));
    }

    /**
     * Calls any API path. With auth the member's access token is sent. A result code other than
     * "000" fails with PPApiException; otherwise the callback gets the whole response text.
     */
    @Override
    public AsyncTask<?, ?, ?> request(String httpMethod, String path, Map<String, Object> params, boolean auth, PPCallback<String> callback) {
        HttpMethod method;
        try {
            // Trimmed and upper-cased with Locale.ROOT, so " post " gives POST under any device
            // locale; null or unknown names fail the callback.
            method = HttpMethod.valueOf(httpMethod.trim().toUpperCase(Locale.ROOT));
        } catch (RuntimeException e) {
            if (callback != null) {
                callback.onFail(new PPException(PP_ERROR_CODE_AUTH, "unsupported http method: " + httpMethod));
                callback.onComplete();
            }
            // No task is started, so callers must accept null.
            return null;
        }

        TypeToken<JsonResult<Object>> typeToken = new TypeToken<JsonResult<Object>>() {
        };
        PPRequest request;
        if (auth) {
            request = new PPRequestAuth<Object>(HttpScheme.HTTPS, method, path, typeToken) {
                @Override
                public Object handleResponse(String response) throws Throwable {
                    // The super call keeps the result-code check; its parsed value is dropped for
                    // the raw text.
                    super.handleResponse(response);
                    return response;
                }
            };
        } else {
            request = new PPRequestApp<Object>(HttpScheme.HTTPS, method, path, typeToken) {
                @Override
                public Object handleResponse(String response) throws Throwable {
                    super.handleResponse(response);
                    return response;
                }
            };
        }
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                request.addParam(param.getKey(), param.getValue());
            }
        }
        return PPNetwork.requestCallback(request, callback);
    }

    private static String getCache(String key) {
        try {
            // A RuntimeException is taken as "cache not initialized" and read as no value.
            return PPDataCacheManager.getString(key, null);
        } catch (RuntimeException e) {
            // The cache is not initialized yet.
            return null;
        }
    }

    private static void putCache(String key, String value) {
        try {
            PPDataCacheManager.putString(key, value);
        } catch (RuntimeException e) {
            logger.w("cache is not ready: " + key, e);
        }
    }

    private static void removeCache(String key) {
        try {
            PPDataCacheManager.remove(key);
        } catch (RuntimeException e) {
            logger.w("cache is not ready: " + key, e);
        }
    }
}
