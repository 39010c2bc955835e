package com.brareno.network.exception;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brareno.base.exception.PPException;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.network.api.model.JsonResult;

import java.io.Serializable;
import java.util.Map;

/**
 * Error reported by the API server in a parsed result, as opposed to a failure of the HTTP request
 * itself.
 */
public class PPApiException extends PPException implements Serializable {
    /**
     * Category code passed to PPException for every API error; PPNetworkException uses 200 for the
     * same purpose.
     */
    private static final int PP_ERROR_CODE_REQUEST = 300;
    private static final String PP_API_ERR_UNKNOWN = "999";

    /**
     * 서버가 돌려준 결과 코드 (ErrorCode 참조).
     * 응답이 없으면 999.
     */
    private String mResultCode;
    /**
     * result 정보에 대한 메세지
     */
    private String mResultMsg;

    /**
     * 에러가 발생한 서버의 이름
     */
    private String mErrorHost;
    /**
     * 에러 메세지
     */
    private String mErrorMessage;
    /**
     * 에러 상세 메세지
     */
    private String mErrorMessageDetail;
    /**
     * 에러를 발생시킨 요청 파라미터 리스트
     */
    private Map<String, Object> mErrorParams;
    /**
     * 에러가 발생한 시각
     */
    private String mErrorTimestamp;
    /**
     * 응답의 실제 바디 내용
     */
    private String mRespBody;

    // constructor
    public PPApiException(String errorCode) {
        super(PP_ERROR_CODE_REQUEST);
        mResultCode = errorCode;
    }

    public PPApiException(String errorCode, String errorMsg) {
        super(PP_ERROR_CODE_REQUEST);
        mResultCode = errorCode;
        mResultMsg = errorMsg;
    }

    /**
     * A null result still yields a usable exception: only the result code is set, to 999, and
     * every other field stays null.
     */
    public PPApiException(JsonResult<?> jsonResult) {
        super(PP_ERROR_CODE_REQUEST);
        if (jsonResult != null) {
            mResultCode = jsonResult.getResultCode();
            mResultMsg = jsonResult.getResultMsg();
            mErrorHost = jsonResult.getErrorHost();
            mErrorMessage = jsonResult.getErrorMessage();
            mErrorMessageDetail = jsonResult.getErrorMessageDetail();
            mErrorParams = jsonResult.getErrorParams();
            mErrorTimestamp = jsonResult.getErrorTimestamp();
            mRespBody = jsonResult.getRespBody();
        } else { // jsonResult is null
            mResultCode = PP_API_ERR_UNKNOWN;
        }
    }

    @Override
    public JsonObject getErrorValue() {
        // The base error value is extended with the server fields; the response body is kept in
        // the exception but not added here.
        JsonObject e = super.getErrorValue();

        // Gson stores a null value as JSON null, so every key is present even when the server
        // omitted it.
        e.addProperty("result_code", this.mResultCode);
        e.addProperty("result_msg", this.mResultMsg);
        e.addProperty("error_host", this.mErrorHost);
        e.addProperty("error_message", this.mErrorMessage);
        e.addProperty("error_message_detail", this.mErrorMessageDetail);
        // convert params to a json element
        JsonElement jsonElement = new JsonParser().parse(PPGsonManager.getInstance().toJson(mErrorParams));
        e.add("error_params", jsonElement);
        e.addProperty("error_timestamp", this.mErrorTimestamp);

        return e;
    }

    /**
     * @return 결과 코드 (ErrorCode 참조)
     */
    public String getResultCode() {
        return mResultCode;
    }

    /**
     * @return result 정보에 대한 메세지
     */
    public String getResultMsg() {
        return mResultMsg;
    }

    /**
     * @return 에러가 발생한 서버의 이름
     */
    public String getErrorHost() {
        return mErrorHost;
    }

    /**
     * @return 에러 메세지
     */
    public String getErrorMessage() {
        return mErrorMessage;
    }

    /**
     * @return 에러 상세 메세지
     */
    public String getErrorMessageDetail() {
        return mErrorMessageDetail;
    }

    /**
     * @return 에러를 발생시킨 요청 파라미터 리스트
     */
    public Map<String, Object> getErrorParams() {
        return mErrorParams;
    }

    /**
     * @return 에러가 발생한 시각
     */
    public String getErrorTimestamp() {
        return mErrorTimestamp;
    }

    /**
     * @return 응답 바디 내용
     */
    public String getRespBody() {
        return mRespBody;
    }
}
