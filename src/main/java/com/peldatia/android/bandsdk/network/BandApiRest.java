/*
 * Sends one POST request to a Band API endpoint and turns the HTTP outcome into an ApiResult. The
 * query part of the configured URL is split off and written as the form body, and the part before
 * it becomes the request target. An X-BAND header carries locale, SDK and OS details plus an
 * optional user key, and an Authorization header is sent when a bearer or basic value has been
 * set. The status code chooses the branch: 4xx responses go through WWW-Authenticate parsing,
 * other non-200 codes become unknown API errors, and 200 bodies are optionally decrypted and then
 * parsed as JSON. Exceptions are mapped to error results, and streams and the connection are
 * released in the finally block.
 */
package com.peldatia.android.bandsdk.network;

import android.os.Build;

import com.peldatia.android.bandsdk.AuthHandler;
import com.peldatia.android.bandsdk.constant.BandConstants;
import com.peldatia.android.bandsdk.log.BandLogger;
import com.peldatia.android.bandsdk.log.BandLoggerFactory;
import com.peldatia.android.bandsdk.reponse.ApiResult;
import com.peldatia.android.bandsdk.util.Base64Utility;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyStore;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Band API 호출을 담당하는 클래스
 */
public class BandApiRest {
    private final static BandLogger logger = BandLoggerFactory.getLogger(BandApiRest.class);
    /**
     * Captures the quoted value after error=, so a header such as Bearer error="invalid_token"
     * yields invalid_token.
     */
    private static final Pattern authErrorPattern = Pattern.compile("error=\"([^\"]*)\"");
    /**
     * Needs a colon before the quote, as in error_description:"expired"; the leading .* is greedy,
     * so only the last such entry on the line is captured.
     */
    private static final Pattern errorDescriptionPattern = Pattern.compile(".*error_description:\"([^\"]*)\"");

    /**
     * Only set through create; when non-null it decrypts a 200 body before JSON parsing.
     */
    private ResponseCipher responseCipher;
    private String accessToken;
    private String userKey;
    private String url;
    /**
     * Full header value, including the scheme, built by either setAuthHeader overload; the last
     * call wins.
     */
    private String authorization;
    /**
     * Kept as a field so the finally block in doWork can disconnect it; reset to null afterwards.
     */
    private HttpURLConnection connection;
    /**
     * When true, a successful body is returned as-is without checking result_code.
     */
    private boolean oAuth2 = false;

    /**
     * Used by create, which fills url and responseCipher itself and leaves accessToken and userKey
     * null.
     */
    BandApiRest() {
    }

    /**
     * The token and user key are read once here, so later changes in the handler do not reach this
     * instance.
     */
    public BandApiRest(String url, AuthHandler authHandler) {
        this.url = url;
        this.accessToken = authHandler.getStoredAccessToken();
        this.userKey = authHandler.getStoredUserKey();
    }

    public BandApiRest(String url, String accessToken, String userKey) {
        this.url = url;
        this.accessToken = accessToken;
        this.userKey = userKey;
    }

    /**
     * 인가요청(oauth2)용 생성자
     *
     * @param url
     * @param oAuth2 인가요청 여부
     */
    public BandApiRest(String url, boolean oAuth2) {
        this.url = url;
        this.oAuth2 = oAuth2;
    }

    /**
     * The body becomes the default message and "unkown auth error" the default code; each find
     * loop keeps its last match. A null or empty header leaves both defaults in place.
     */
    private ApiResult handleAuthError(InputStream is, int responseCode, String headerString) {
        String err_code = "unkown auth error";
        String err_msg = readBody(is);
        logger.d("onAuthError() body : %s", err_msg);
        logger.d("onAuthError() header : %s", headerString);
        if (headerString != null && headerString.length() > 0) {
            final Matcher m = authErrorPattern.matcher(headerString);
            while (m.find()) {
                err_code = m.group(1);
            }

            final Matcher m2 = errorDescriptionPattern.matcher(headerString);
            while (m2.find()) {
                err_msg = m2.group(1);
            }
        }
        ApiResult error = ApiResult.getAuthErrorInstance(responseCode, err_code, err_msg);
        return error;
    }

    /**
     * Lines are joined with newlines and the result is trimmed. A null stream gives an empty
     * string, and a read error or OutOfMemoryError is logged and returns whatever was read so far.
     * The stream is not closed here; doWork closes it in finally.
     */
    private static String readBody(InputStream is) {
        if (is == null) {
            return "";
        }
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String json = "";
        StringBuilder sb = new StringBuilder();

        try {
            while ((json = br.readLine()) != null) {
                sb.append(json + "\n");
            }
        } catch (IOException | OutOfMemoryError e) {
            logger.e(e);
        }
        return sb.toString().trim();
    }

    /**
     * Installs a TLS socket factory backed by the default key store's trust managers
     * as the default for HttpsURLConnection.
     */
    private static void configureTls() {
        // Runs on every doWork call and replaces the process-wide default factory used by later
        // HttpsURLConnection instances; a failure is only logged and the previous default stays.
        try {
            SSLContext sslcontext = SSLContext.getInstance("TLS");
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X509");
            // A null key store makes the factory use the platform's default trust store.
            trustManagerFactory.init((KeyStore) null);
            sslcontext.init(null, trustManagerFactory.getTrustManagers(), null);

            HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext.getSocketFactory());
        } catch (Exception e) {
            logger.e(e);
        }
    }

    /**
     * No token or user key is set, so no Authorization header or userKey entry is sent unless
     * setAuthHeader is called first.
     */
    public static BandApiRest create(String url, ResponseCipher responseCipher) {
        BandApiRest bandApiRest = new BandApiRest();
        bandApiRest.url = url;
        bandApiRest.responseCipher = responseCipher;
        return bandApiRest;
    }

    public ApiResult doWork() {
        logger.d("doWork() url(%s)", url);

        InputStream is = null;
        DataOutputStream dos = null;
        String json = null;
        try {
            String oauthParam = "";
            String requestUrl = url;
            int queryParamIndex = url.indexOf("?");
            if (queryParamIndex > 0) {
                oauthParam = url.substring(queryParamIndex + 1);
                requestUrl = url.substring(0, queryParamIndex);
            }

            // Overwrites any value set earlier by setAuthHeader(id, secret).
            if (accessToken != null) {
                setAuthHeader(accessToken);
            }

            // create URL
            logger.d("createConnection() url(%s)", requestUrl);
            configureTls();
            URL urlObj = new URL(requestUrl);
            HttpURLConnection connection = (HttpURLConnection) urlObj.openConnection();
            // basic settings
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // The header is set by hand, so decompression is done below by checking
            // Content-Encoding.
            connection.setRequestProperty("Accept-Encoding", "gzip");
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setDoOutput(true);


            // set content headers
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");


            StringBuilder paramBuilder = new StringBuilder();
            // For example "locale=ko_KR;sdkVer=2.0.5;osVer=...;osType=android;", with each entry
            // ending in a semicolon.
            paramBuilder.append("locale=").append(Locale.getDefault().toString()).append(';')
                    .append("sdkVer=2.0.5").append(';')
                    .append("osVer=").append(Build.VERSION.RELEASE).append(';')
                    .append("osType=").append("android").append(';');
            if (userKey != null) {
                paramBuilder.append("userKey=").append(userKey).append(';');
            }
            connection.setRequestProperty("X-BAND", paramBuilder.toString());


            if (authorization != null && !authorization.isEmpty()) {
                logger.d("authorization header set");
                connection.setRequestProperty("Authorization", authorization);
            }

            // connection 필드에 할당한다 (error 시 close 하기 위함)
            connection.connect();
            // Stored only after connect succeeds, so the finally block disconnects it.
            this.connection = connection;

            // write connection
            dos = new DataOutputStream(this.connection.getOutputStream());


            try {
                // A write failure is only logged, and the status is still read afterwards.
                dos.write(oauthParam.getBytes("UTF-8"));
                dos.flush();
            } catch (Exception e) {
                logger.e(e);
            }

            try {
                dos.close();
                // Cleared so the finally block does not close the stream a second time.
                dos = null;
            } catch (Exception e) {
                logger.e(e);
            }

            int statusCode;
            try {
                // Socket failures are rethrown so that they reach their own catch blocks instead
                // of falling into the 401 branch.
                statusCode = this.connection.getResponseCode();
            } catch (SocketTimeoutException | SocketException e) {
                throw e;
            } catch (IOException e) {
                logger.e(e);
                // a status that cannot be read is treated as an auth error
                statusCode = 401;
            }

            logger.d("ResponseCode(%s), StatusLine(%s)", statusCode, this.connection.getResponseMessage());
            // getErrorStream may return null; readBody then yields an empty string.
            if (statusCode != 200) {
                is = this.connection.getErrorStream();
            } else {
                is = this.connection.getInputStream();
            }

            // when the response body is gzip-encoded
            if (is != null && "gzip".equals(this.connection.getContentEncoding())) {
                is = new GZIPInputStream(is);
            }

            // response handling
            // http error
            if (400 <= statusCode && statusCode < 500) {
                // Every 4xx code, not only 401, is handled here.
                ApiResult errorResult = handleAuthError(is, statusCode, this.connection.getHeaderField("WWW-Authenticate"));
                return errorResult;
            }
            // error
            else if (statusCode != 200) {
                // Non-200 codes outside 4xx, such as 500, pass the raw body as the message.
                json = readBody(is);
                logger.d("onError() json : %s", json);
                ApiResult errorResult = ApiResult.getUnknownAPIErrorInstance(statusCode, json);
                return errorResult;
            }

            // other than http error
            // success
            json = readBody(is).trim();
            // An empty 200 body is reported before any decryption or parsing.
            if (json == null || json.isEmpty()) {
                ApiResult errorResult = ApiResult.createError(BandConstants.ResultCode.EMPTY_RESPONSE, null);
                return errorResult;
            }

            if (responseCipher != null) {
                // An exception from decrypt that is not a JSONException ends in UNKNOWN_SDK_ERROR.
                json = responseCipher.decrypt(json);
            }
            JSONObject jsonObject = new JSONObject(json);
            // OAuth2 responses carry no result_code, so any parsed object counts as success.
            if (oAuth2) {
                logger.d("isOAuth2Response : %s", oAuth2);
                logger.d("onAuthRequestSuccess() %s", jsonObject);
                return ApiResult.createSuccess(jsonObject);
            }
            if (jsonObject.has("result_code")) {
                // getInt throws JSONException for a value that is not numeric, which leads to
                // RESPONSE_JSON_PARSING_ERROR. A numeric code other than SUCCESS still wraps the
                // whole object.
                if (jsonObject.getInt("result_code") != BandConstants.ResultCode.SUCCESS.getNo()) {
                    // error
                    ApiResult errorResult = new ApiResult(jsonObject);
                    return errorResult;
                }

                logger.d("onSuccess() json : %s ", jsonObject);
                ApiResult successResult = new ApiResult(jsonObject);
                return successResult;

            } else {
                // no result code
                ApiResult errorResult = ApiResult.createError(BandConstants.ResultCode.NO_RESULT_CODE_ERROR, json);
                return errorResult;
            }
        } catch (JSONException e) {
            logger.e(e);
            // json holds the last text assigned, which is the decrypted body when parsing fails.
            ApiResult errorResult = ApiResult.createError(BandConstants.ResultCode.RESPONSE_JSON_PARSING_ERROR, json);
            return errorResult;
        } catch (SocketTimeoutException e) {
            logger.e(e);
            ApiResult errorResult = ApiResult.createError(BandConstants.ResultCode.CONNECTION_TIMEOUT, e.getMessage());
            return errorResult;
        } catch (SocketException e) {
            logger.e(e);
            ApiResult errorResult = ApiResult.createError(BandConstants.ResultCode.CONNECTION_FAILURE, e.getMessage());
            return errorResult;
        } catch (Exception e) {
            logger.e(e);
            ApiResult errorResult = ApiResult.createError(BandConstants.ResultCode.UNKNOWN_SDK_ERROR, e.getMessage());
            return errorResult;
        } finally {
            logger.d("release connections");
            // Closes the GZIPInputStream wrapper when one was created, which also closes the
            // stream inside it.
            if (is != null) try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (dos != null) try {
                dos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Cleared so that a later doWork call does not reuse a closed connection.
            if (this.connection != null) {
                this.connection.disconnect();
                this.connection = null;
            }
        }
    }

    public void setAuthHeader(String accessToken) {
        // Gives "Bearer " followed by the token.
        this.authorization = "Bearer " + accessToken;
    }

    /**
     * For id "app" and secret "s", the string "app:s" is encoded with Base64Utility and the header
     * becomes "Basic " plus that encoded text. doWork replaces this value when accessToken is
     * non-null.
     */
    public void setAuthHeader(String id, String secret) {
        StringBuffer sb = new StringBuffer();
        sb.append(id);
        sb.append(":");
        sb.append(secret);
        String encText = sb.toString();

        String userCredentials = new Base64Utility(false).encode(encText);

        // The buffer is cleared and reused to build the final header value.
        sb.setLength(0);
        sb.append("Basic ");
        sb.append(userCredentials);
        String auth = sb.toString();

        this.authorization = auth;
    }
}
