package com.brareno.unity.callback;

import android.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.unity3d.PPFacade;

/**
 * Callback that reports its result to Unity through PPFacade.UnityMessage(objName, method, body).
 * <p>
 * A named callback is sent to the object "callback" with the callback name as method; listeners
 * name their object and method themselves (for example "main", "onPushReceived").
 * <p>
 * The body is one JSON object whose last member is the result, so callers may append further
 * members after the value text:
 * <pre>
 * success: {"result":"success","value":&lt;value&gt;}
 * fail:    {"result":"fail","error":&lt;PPException.getErrorValue()&gt;}
 * </pre>
 */
public class PPUnityCallback<T> extends PPCallback<T> {
    /**
     * Shared by every instance and subclass. Each message is logged at debug level before it goes
     * to Unity.
     */
    protected static PPLogger logger = PPLoggerFactory.getLogger(PPUnityCallback.class);

    /**
     * The one-argument constructor uses this object name, so a named callback reaches the
     * "callback" object.
     */
    public static final String CALLBACK_OBJECT = "callback";

    private final String mObjName;
    private final String mMethod;

    public PPUnityCallback(String callbackName) {
        this(CALLBACK_OBJECT, callbackName);
    }

    public PPUnityCallback(String objName, String method) {
        mObjName = objName;
        mMethod = method;
    }

    @Override
    public void onSuccess(T object) {
        // The base callback runs first, so its handling finishes before Unity sees the result.
        super.onSuccess(object);
        // toJsonValue gives null for a null result, and sendSuccessMessage writes that as JSON
        // null.
        sendSuccessMessage(toJsonValue(object));
    }

    @Override
    public void onFail(PPException exception) {
        super.onFail(exception);
        sendFailMessage(exception);
    }

    /**
     * @param value JSON text of the result, placed as the last member of the message object; null
     *              is sent as JSON null.
     */
    public void sendSuccessMessage(String value) {
        // value is inserted unescaped, so it must already be JSON text. A bare word such as abc
        // would make the whole body invalid JSON.
        sendMessage("{\"result\":\"success\",\"value\":" + (value == null ? "null" : value) + "}");
    }

    public void sendFailMessage(PPException exception) {
        // A null exception gives "error":null. Otherwise the String.valueOf text of the error
        // value is inserted unescaped.
        String error = exception == null ? "null" : String.valueOf(exception.getErrorValue());
        sendMessage("{\"result\":\"fail\",\"error\":" + error + "}");
    }

    protected void sendMessage(String body) {
        logger.d("[UnityCallback] %s|%s : %s", mObjName, mMethod, body);
        PPFacade.UnityMessage(mObjName, mMethod, body);
    }

    /**
     * Strings that already hold a JSON object or array pass through; other strings are quoted;
     * bytes become a Base64 string; anything else is written by Gson.
     */
    protected String toJsonValue(Object object) {
        if (object == null) {
            return null;
        }
        if (object instanceof byte[]) {
            // NO_WRAP keeps the Base64 text on one line. For example, the bytes {1,2,3} become the
            // quoted string "AQID".
            return PPGsonManager.getInstance().toJson(Base64.encodeToString((byte[]) object, Base64.NO_WRAP));
        }
        if (object instanceof String) {
            // The trimmed text is used only for the check and for pass-through. A string that is
            // quoted keeps its original spacing.
            String text = ((String) object).trim();
            if (text.startsWith("{") || text.startsWith("[")) {
                try {
                    JsonElement element = JsonParser.parseString(text);
                    // Only an object or an array passes through unchanged. Text like "{bad" fails
                    // to parse and is quoted instead.
                    if (element.isJsonObject() || element.isJsonArray()) {
                        return text;
                    }
                } catch (Exception ignore) {
                    // not JSON: sent as a quoted string below
                }
            }
            // For example, hello becomes "hello".
            return PPGsonManager.getInstance().toJson(object);
        }
        // Numbers, booleans and beans all go through the shared Gson instance.
        return PPGsonManager.getInstance().toJson(object);
    }
}
