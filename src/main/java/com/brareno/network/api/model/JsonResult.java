package com.brareno.network.api.model;

import java.util.Map;

/**
 * Envelope of every API response. Read with the shared Gson (PPGsonManager), whose
 * lower_case_with_underscores naming maps resultCode to "result_code", and so on.
 * <p>
 * resultCode "000" (ErrorCode.API_OK) means success; value then holds the payload.
 */
public class JsonResult<T> {
    /**
     * Stays null when the response has no result_code; PPRequest.handleResponse then throws
     * PPApiException without calling handleResponseError.
     */
    private String resultCode;
    private String resultMsg;

    private String errorHost;
    private String errorMessage;
    private String errorMessageDetail;
    private Map<String, Object> errorParams;
    private String errorTimestamp;

    /**
     * Its concrete type comes from the TypeToken the request was parsed with.
     */
    private T value;

    /**
     * The whole response text, set after parsing; transient so Gson neither reads nor writes it.
     */
    private transient String respBody;

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public String getErrorHost() {
        return errorHost;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorMessageDetail() {
        return errorMessageDetail;
    }

    public Map<String, Object> getErrorParams() {
        return errorParams;
    }

    public String getErrorTimestamp() {
        return errorTimestamp;
    }

    public T getValue() {
        return value;
    }

    public String getRespBody() {
        return respBody;
    }

    /**
     * PPRequest.handleResponse sets this before checking the result code, so it is already set
     * when a PPApiException is built from the result.
     */
    public void setRespBody(String respBody) {
        this.respBody = respBody;
    }

    @Override
    public String toString() {
        // respBody and the detail fields are left out, so a logged result does not repeat the
        // whole response text.
        return "JsonResult{" +
                "resultCode='" + resultCode + '\'' +
                ", resultMsg='" + resultMsg + '\'' +
                ", errorHost='" + errorHost + '\'' +
                ", errorMessage='" + errorMessage + '\'' +
                ", value=" + value +
                '}';
    }
}
