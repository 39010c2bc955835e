/*
 * Builds the login request on top of the app-level request base. Every read of the parameter map
 * adds the app key, the UDID from the device singleton, the OS release, the locale, a
 * rooted-device flag, a fixed app version and API version "2", then returns the base map. Response
 * parsing is left to the parent, since the handleResponse override only delegates.
 */
package com.brareno.auth.request;

import android.os.Build;

import com.google.gson.reflect.TypeToken;
import com.brareno.app.PPApp;
import com.brareno.app.request.PPRequestApp;
import com.brareno.device.PPDevice;
import com.brareno.device.util.PPDeviceUtil;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;

import java.util.Map;

public class PPRequestLogin<Result> extends PPRequestApp<Result> {
    private static final String PARAM_NAME_APP_KEY = "app_key";
    private static final String PARAM_NAME_UDID = "udid";
    private static final String PARAM_NAME_OS_VER = "os_ver";
    private static final String PARAM_NAME_LOCALE = "locale";
    private static final String PARAM_NAME_JAILBREAK = "jailbreak_yn";
    private static final String PARAM_NAME_APP_VER = "app_ver";
    private static final String PARAM_NAME_API_VERSION = "version";
    private static final String PARAM_VALUE_API_VERSION = "2";

    public PPRequestLogin(HttpScheme httpScheme, HttpMethod method, String apiUri, TypeToken<Result> typeTokenResult) {
        super(httpScheme, method, apiUri, typeTokenResult);
    }

    /**
     * Only delegates, so the result type and any error handling come from PPRequestApp.
     */
    @Override
    public Result handleResponse(String responseString) throws Throwable {
        return super.handleResponse(responseString);
    }

    @Override
    public Map<String, Object> getParamMap() {
        addParam(PARAM_NAME_APP_KEY, PPApp.getAppKey());
        addParam(PARAM_NAME_UDID, PPDevice.Factory.getInstance().getUdid());
        addParam(PARAM_NAME_OS_VER, Build.VERSION.RELEASE);
        addParam(PARAM_NAME_LOCALE, PPDeviceUtil.getLocale());
        // The rooted check is sent as the string "Y" or "N", not as a boolean.
        addParam(PARAM_NAME_JAILBREAK, PPDeviceUtil.isRootedDevice() ? "Y" : "N");
        // Fixed literal, so every build reports app version 1.0 whatever the installed package
        // says.
        addParam(PARAM_NAME_APP_VER, "1.0");
        addParam(PARAM_NAME_API_VERSION, PARAM_VALUE_API_VERSION);

        return super.getParamMap();
    }
}
