package com.peldatia.android.bandsdk.constant;

/**
 * API 결과 코드. 여러 API들을 최대한 포괄하기 위한 가상의 코드임.
 */
public enum BandConstants$ResultCode{
    SUCCESS(1),
    /**
     * 공통 에러
     */
    INVALID_RESULT_TYPE(2300),

    /**
     * 인증 관련 에러
     */
    KNOWN_AUTH_ERROR(10401),
    /**
     * Shares 10401 with KNOWN_AUTH_ERROR, so a number alone does not identify a single constant.
     */
    UNKNOWN_AUTH_ERROR(10401,"unknown auth error"),
    /**
     * Numbers are grouped by range: 2xxxx network, 3xxxx response body, 4xxxx SDK side, 41xxx Band
     * app auth and 60xxx common errors.
     */
    UNKNOWN_NETWORK_ERROR(20000,"unknown network error"),
    CONNECTION_FAILURE(20010,"connection failure"),
    CONNECTION_TIMEOUT(20020,"connection timeout"),

    EMPTY_RESPONSE(30010,"response body is empty"),
    RESPONSE_JSON_PARSING_ERROR(30020,"unable to parse response into json"),
    NO_RESULT_CODE_ERROR(30030,"respnose json doesn't support 'result_code' property"),

    UNKNOWN_SDK_ERROR(40000,"unknown sdk error"),
    INVALID_LIST_OPTION_ERROR(40030,"invalid list options"),
    BAND_APP_NOT_INSTALLED(40040," band app not installed"),
    NOT_GUILD_BAND_ERROR(40050,"not a guild band"),
    SDK_NOT_INIT_ERROR(40060,"sdk hasn't inited yet"),

    CANNOT_FIND_BAND_AUTH_ACTIVITY(41010,"can't find band auth activity"),
    BAND_APP_AUTH_FAILURE(41020,"band auth activity returns failure"),
    UNSUPPORTED_BAND_APP_FAILURE(41030,"not supported band app version"),
    /**
     * 공통 오류
     */
    NOT_ALLOWED_MESSAGE(60300, "not allowed message"),
    NOT_CONNECTED_USER(60103, "not connected user"),
    ALREADY_CONNECTED_USER(60104, "already connected user"),
    INVALID_USER_KEY(60100, "invalid user_key"),
    NOT_BAND_MEMBER(60102, "not band member"),
    INVALID_BAND_KEY(60200, "invalid band_key")
    ;

    /**
     * 오류 번호
     */
    private int no;
    /**
     * 오류 메시지
     */
    private String message;

    /**
     * Leaves message null, so getMessage returns null for SUCCESS, INVALID_RESULT_TYPE and
     * KNOWN_AUTH_ERROR.
     */
    BandConstants$ResultCode(int no){
        this.no = no;
    }
    BandConstants$ResultCode(int no,String message){
        this.no = no;
        this.message = message;
    }

    public final String getMessage(){
        return this.message;
    }
    public final int getNo(){
        return this.no;
    }
}
