/*
 * Holds the fixed strings, numbers and enums the SDK shares: API version names, JSON keys read
 * from API responses, request and result codes and parameter names for authorizing through the
 * band app, error message texts and cache timing. ResultCode pairs each error case with a number
 * and, for most cases, a message. Callers refer to these constants instead of literals, so editing
 * a value here changes what every user of it sends or expects.
 */
package com.peldatia.android.bandsdk.constant;

public class BandConstants {

    /*
    API 버전 정보
     */
    public static final String BAND_API_VERSION_1 = "v1";
    public static final String BAND_API_VERSION_2 = "v2";
    /************** end of API 버전 **************************/

    /**
     * 밴드 SDK 버전
     */
    public static final String BAND_SDK_VERSION = "2.0.5";
    /**
     * API 결과를 구분하기 위한 값. 성공인 경우 1, 실패인 경우 오류코드
     */
    public static final String RESPONSE_JSON_KEY_RESULT_CODE = "result_code";
    /**
     * API 결과중 실제 데이터를 담고 있는 response
     */
    public static final String RESPONSE_JSON_KEY_RESULT_DATA = "result_data";


    /**
     * 개발자 등록 설정파일 경로
     */
    public static final String PROP_FILEPATH = "/band-sdk.properties";

    // 밴드앱에 연동하기 위한 상수들
    public static final int REQUEST_AUTH = 100;
    /**
     * The three auth results use distinct codes, 1000 to 1002, so they cannot be confused with one
     * another or with REQUEST_AUTH (100).
     */
    public static final int RESULT_AUTH_SUCCESS = 1000;
    public static final int RESULT_AUTH_CANCEL = 1001;
    public static final int RESULT_AUTH_FAIL = 1002;

    /**
     * Same value as ResultCode.SUCCESS (1) and the value result_code holds on success.
     */
    public static final int RESULT_API_SUCCESS = 1;

    /**
     * PARAM_TOKEN and RESPONSE_TYPE_TOKEN share the text "token", as PARAM_CODE and
     * RESPONSE_TYPE_CODE share "code": the first of each pair is a key, the second a value.
     */
    public static final String PARAM_TOKEN = "token";
    public static final String PARAM_SCOPE = "scope";
    public static final String PARAM_CODE = "code";
    public static final String PARAM_RESPONSE_TYPE = "response_type";
    public static final String PARAM_CLIENT_ID = "client_id";
    public static final String PARAM_AUTH_ERROR = "error";
    public static final String PARAM_AUTH_ERROR_DESC = "error_description";

    public static final String RESPONSE_TYPE_TOKEN = "token";
    public static final String RESPONSE_TYPE_CODE = "code";

    public static final String BAND_APP_AUTH_ACTION_NAME = "com.nhn.android.band.THIRDPARTY_AUTH";
    public static final String BAND_PACKAGE_NAME = "com.nhn.android.band";
    public static final String BAND_DEV_PACKAGE_NAME = "com.nhn.android.band.test";
    public static final String BANDSDK_CUSTOM_SCHEME = "bandsdkinapp://";
    /**
     * Built from BANDSDK_CUSTOM_SCHEME when the class loads, so changing the scheme also changes
     * this value.
     */
    public static final String BANDSDK_REDIRECT_URI = BANDSDK_CUSTOM_SCHEME + "authorize/app";

    /**
     * 만료된 refresh token 에러 발생시 오류 메시지
     */
    public static final String EXPIRED_REFRESH_TOKEN_ERROR_MESSAGE_PREFIX = "expired_refresh_token";
    /**
     * 잘못된 usertoken 에러에 대해 oauth를 진행하기 위한 상수
     */
    public static final String INVALID_TOKEN_ERROR_MESSAGE = "invalid_token";
    public static final String UNKNOWN_API_ERROR_MESSAGE = "unknown api error";
    public static final String UNKNOWN_AUTH_ERROR_MESSAGE = "unkown auth error";
    public static final String SUPPORT_BAND_APP_MIN_VERSION = "3.0.0";

    /**
     * 10 * 60 * 1000 = 600000 milliseconds, ten minutes; computed in int, well below its limit,
     * then widened to long.
     */
    public static final long DEFAULT_API_RESULT_CACHE_MILLIS = 10 * 60 * 1000;
    /**
     * Same span in seconds: 600000 / 1000 = 600, so both stay in step if the millisecond value
     * changes.
     */
    public static final long DEFAULT_API_RESULT_EXPIRED_IN = DEFAULT_API_RESULT_CACHE_MILLIS / 1000;
    public static final int CACHE_DELAY_DETERMINED_SECONDS = 10;

    /**
     * API 사용 모드
     */
    public enum ApiMode {
        /**
         * 개발 서버 모드
         */
        DEV,
        /**
         * 검증 모드
         */
        STG,
        /**
         * 실 서버 모드
         */
        REAL
    }

    /**
     * API 결과 코드. 여러 API들을 최대한 포괄하기 위한 가상의 코드임.
     */
    public enum ResultCode {
        /**
         * Numbers are not unique: KNOWN_AUTH_ERROR and UNKNOWN_AUTH_ERROR both use 10401, so a
         * number alone cannot tell them apart.
         */
        SUCCESS(1),
        /**
         * 공통 에러
         */
        INVALID_RESULT_TYPE(2300),

        /**
         * 인증 관련 에러
         */
        KNOWN_AUTH_ERROR(10401),
        UNKNOWN_AUTH_ERROR(10401,"unknown auth error"),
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
         * This form leaves message null, so getMessage returns null for SUCCESS,
         * INVALID_RESULT_TYPE and KNOWN_AUTH_ERROR.
         */
        ResultCode(int no){
            this.no = no;
        }
        ResultCode(int no,String message){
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
}
