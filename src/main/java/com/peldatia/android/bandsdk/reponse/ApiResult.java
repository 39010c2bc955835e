/*
 * Wraps a BAND API response as a JSON object with an integer result_code and an object
 * result_data, keeping both the whole JSON and the two parsed fields. Instances come either from a
 * parsed response, where a missing or mistyped field raises BandException, or from the createError
 * and createSuccess factories, which build the same two-field JSON. Static helpers read or change
 * raw response JSON directly. The predicates sort the code into success, invalid token or
 * permitted error.
 */
package com.peldatia.android.bandsdk.reponse;

import com.peldatia.android.bandsdk.constant.BandConstants;
import com.peldatia.android.bandsdk.exception.BandException;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API 결과를 담는 클래스이다.
 * <p>
 * json 포맷의 context 를 파싱해서 생성
 *
 */
public class ApiResult {
    private int resultCode;
    private JSONObject resultData;
    private JSONObject json;

    public ApiResult(JSONObject json) {
        this.json = json;
        try {
            this.resultCode = json.getInt("result_code");
            this.resultData = json.getJSONObject("result_data");
        } catch (JSONException e) {
            // A response without either key cannot be wrapped, so construction fails with
            // BandException instead of leaving the fields unset.
            throw new BandException(e);
        }
    }

    /**
     * 결과 코드와 결과 데이터로 생성한다.
     *
     * @param resultCode
     *            the result code
     * @param resultData
     *            the result data
     */
    private ApiResult(int resultCode, JSONObject resultData) {
        this.resultCode = resultCode;
        this.resultData = resultData;

        // Writes both fields into a fresh JSONObject so that toJSONObject and toString show the
        // same code and data as the getters.
        this.json = new JSONObject();
        try {
            this.json.put("result_code", resultCode);
            this.json.put("result_data", resultData);
        } catch (JSONException e) {
            throw new BandException(e);
        }
    }

    /**
     * 에러 발생시 처리해야 하는 메소드
     *
     * @return instance of {@link ApiResult}
     */
    public static ApiResult createError(int resultCode, String message) {
        // The data object holds only message; the three-argument overload also adds description.
        HashMap<String, String> tempMap = new HashMap<String, String>();
        tempMap.put("message", message);

        ApiResult apr = new ApiResult(resultCode, new JSONObject(tempMap));
        apr.resultCode = resultCode;
        return apr;
    }

    /**
     * 에러 발생시 처리해야 하는 메소드
     *
     * @return instance of {@link ApiResult}
     */
    public static ApiResult createError(int resultCode, String message, String description) {
        HashMap<String, String> tempMap = new HashMap<String, String>();
        tempMap.put("message", message);
        tempMap.put("description", description);
        return new ApiResult(resultCode, new JSONObject(tempMap));
    }

    /**
     * make error object with a result code
     */
    public static ApiResult createError(BandConstants.ResultCode resultCode) {
        return createError(resultCode.getNo(), resultCode.getMessage());
    }

    /**
     * make error object with a result code and description
     */
    public static ApiResult createError(BandConstants.ResultCode resultCode, String description) {
        return createError(resultCode.getNo(), resultCode.getMessage(), description);
    }

    /**
     * 성공 시 사용
     *
     * @param message
     *            the message
     * @return instance of {@link ApiResult}
     */
    public static ApiResult createSuccess(String message) {
        HashMap<String, String> tempMap = new HashMap<String, String>();
        tempMap.put("message", message);
        return new ApiResult(BandConstants.ResultCode.SUCCESS.getNo(), new JSONObject(tempMap));
    }

    /**
     * make success object.
     *
     * @return {@link ApiResult}
     */
    public static ApiResult createSuccess(JSONObject jsonObj) {
        return new ApiResult(BandConstants.ResultCode.SUCCESS.getNo(), jsonObj);
    }

    /**
     * make error instance and add 10000 to errorcode.
     *
     * @param errorCode
     *            error code from server
     */
    public static ApiResult getAuthErrorInstance(final int errorCode, final String errorMessage, String description) {
        int newErrorCode;

        // Shifts server codes into the 10000 range: a server code 401 becomes 10401, and 502
        // becomes 10502, which isPermittedError accepts.
        newErrorCode = errorCode + 10000;

        return createError(newErrorCode, errorMessage, description);
    }

    public static long getExpiredAt(ApiResult apiResult) {
        final int DEFAULT_USER_ACCESS_TOKEN_IN_SEC = 600;
        // Reads expired_in from the top level of the result's JSON and falls back to 600 when it
        // is absent.
        return apiResult.toJSONObject().optLong("expired_in", DEFAULT_USER_ACCESS_TOKEN_IN_SEC);

    }

    /**
     * @param jsonResp
     *            that includes expired_in
     *
     * @return expired_in value, or 600 if absent
     */
    public static long getExpiredAt(JSONObject jsonResp) {
        final int DEFAULT_USER_ACCESS_TOKEN_IN_SEC = 600;
        return jsonResp.optLong("expired_in", DEFAULT_USER_ACCESS_TOKEN_IN_SEC);
    }

    /**
     * make unknown error instance and add 10000 to errorcode.
     *
     * @param errorCode
     *            error code from server
     */
    public static ApiResult getUnknownAPIErrorInstance(final int errorCode, String description) {
        int newErrorCode;

        // Same +10000 shift as getAuthErrorInstance, with a fixed message.
        newErrorCode = errorCode + 10000;

        return createError(newErrorCode, "unknown api error", description);
    }

    /**
     * determine auth fail.
     */
    public static boolean isInvalidTokenError(final ApiResult apiResult) {
        return apiResult.resultCode == BandConstants.ResultCode.KNOWN_AUTH_ERROR.getNo();
    }

    public static boolean isInvalidTokenError(JSONObject jsonResp) {
        // Goes through the JSON constructor, so a response without result_code or result_data
        // throws BandException instead of returning false.
        return new ApiResult(jsonResp).resultCode == BandConstants.ResultCode.KNOWN_AUTH_ERROR.getNo();
    }

    public static int parseResultCode(JSONObject jsonResp) {
        try {
            return jsonResp.getInt("result_code");
        } catch (JSONException e) {
            throw new BandException(e);

        }
    }

    public static JSONObject parseResultData(JSONObject jsonResp) {
        try {
            return jsonResp.getJSONObject("result_data");
        } catch (JSONException e) {
            throw new BandException(e);
        }
    }

    /**
     * set cache_info complete flag, creating cache_info if absent
     *
     * @param json
     */
    public static void setCacheComplete(JSONObject json, boolean complete) {
        try {
            // Changes the result_data inside the given json in place. A missing cache_info is
            // first created with total 0, cached 0 and complete false, then complete is set to the
            // requested value; any failure, including a missing result_data, is rethrown as
            // BandException.
            JSONObject resultData = parseResultData(json);
            if (!resultData.has("cache_info")) {
                JSONObject cache_info = new JSONObject();
                cache_info.put("total", 0);
                cache_info.put("cached", 0);
                cache_info.put("complete", false);
                resultData.put("cache_info", cache_info);
            }
            resultData.getJSONObject("cache_info").put("complete", complete);
        } catch (Exception e) {
            throw new BandException(e);
        }
    }

    public long getExpiredIn() {
        final int DEFAULT_USER_ACCESS_TOKEN_IN_SEC = 600;
        // Looks only at the top level of json; objects built by the factories hold only
        // result_code and result_data there, so for them this returns 600.
        return this.json.optLong("expired_in", DEFAULT_USER_ACCESS_TOKEN_IN_SEC);
    }

    public int getResultCode() {
        return resultCode;
    }

    public JSONObject getResultData() {
        return resultData;
    }

    public boolean isInvalidTokenError() {
        return this.resultCode == BandConstants.ResultCode.KNOWN_AUTH_ERROR.getNo();
    }

    public boolean isPermittedError() {
        // Permitted errors are codes 10500 to 10599, the INVALID_RESULT_TYPE code, and 20000 to
        // 29999.
        if (10500 <= this.resultCode && this.resultCode < 10600) {
            return true;
        }
        if (this.resultCode == BandConstants.ResultCode.INVALID_RESULT_TYPE.getNo()) {
            return true;
        }
        if (20000 <= this.resultCode && this.resultCode < 30000) {
            return true;
        }
        return false;
    }

    public boolean isSuccess() {
        return resultCode == BandConstants.ResultCode.SUCCESS.getNo();
    }

    public JSONObject toJSONObject() {
        return json;
    }

    @Override
    public String toString() {
        return json.toString();
    }


}
