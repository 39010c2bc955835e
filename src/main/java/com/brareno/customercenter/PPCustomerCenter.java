package com.brareno.customercenter;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.brareno.app.PPApp;
import com.brareno.auth.PPAuth;
import com.brareno.auth.request.PPRequestAuth;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.dialog.PPCallbackDialog;
import com.brareno.base.exception.PPException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.util.PPWebUtil;
import com.brareno.device.util.PPDeviceUtil;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequest;

/**
 * Customer centre. The page address comes from GET /apps/{app_id}/cs/url (category, locale);
 * when a member is logged in the request carries the access token, so the page can know them.
 */
public class PPCustomerCenter {
    private static PPLogger logger = PPLoggerFactory.getLogger(PPCustomerCenter.class);

    /**
     * A lazily created singleton, built the same way as PPAuth.Factory.
     */
    public static class Factory {
        private static volatile PPCustomerCenter instance;

        public static PPCustomerCenter getInstance() {
            // Double-checked locking. The volatile field makes a fully constructed instance
            // visible to threads that skip the lock.
            if (instance == null) {
                synchronized (PPCustomerCenter.class) {
                    if (instance == null) {
                        instance = new PPCustomerCenter();
                    }
                }
            }
            return instance;
        }
    }

    /**
     * 고객센터를 엽니다. The callback succeeds once the page is opened in the browser.
     *
     * @param category customer-centre section to open; may be empty for the main page
     */
    public void openCustomerCenter(final Activity activity, String category, final PPCallback<Void> callback) {
        logger.i("openCustomerCenter, category : %s", category);

        TypeToken<JsonResult<String>> typeToken = new TypeToken<JsonResult<String>>() {
        };
        PPRequest request;
        // Logged-in members use the authenticated request, so the page can recognise them; guests
        // use a plain request.
        if (PPAuth.Factory.getInstance().isLogin()) {
            request = new PPRequestAuth<JsonResult<String>>(HttpScheme.HTTPS, HttpMethod.GET, "/apps/{app_id}/cs/url", typeToken);
        } else {
            request = new PPRequest(HttpScheme.HTTPS, HttpMethod.GET, "/apps/{app_id}/cs/url", typeToken, false);
        }
        // The parameter has the same name as the {app_id} placeholder in the path.
        request.addParam("app_id", PPApp.getAppId());
        request.addParam("locale", PPDeviceUtil.getLocale());
        // Sent only when non-empty; a null or empty category opens the main page.
        if (!TextUtils.isEmpty(category)) {
            request.addParam("category", category);
        }

        PPCallbackDialog<String> ppCallback = new PPCallbackDialog<String>(activity, null) {
            @Override
            public void onSuccess(String url) {
                super.onSuccess(url);
                // An empty url is reported as failure with code -1, so success always means there
                // was a page to open.
                if (TextUtils.isEmpty(url)) {
                    callback.onFail(new PPException(-1, "customer center url is empty"));
                    return;
                }
                // openUrlView only logs a missing browser, so success here means the open was
                // attempted, not that a page appeared.
                PPWebUtil.openUrlView(activity, url);
                callback.onSuccess(null);
            }

            @Override
            public void onFail(PPException e) {
                super.onFail(e);
                logger.w("openCustomerCenter fail", e);
                callback.onFail(e);
            }
        };
        ppCallback.setTask(PPNetwork.requestCallback(request, ppCallback));
    }
}
