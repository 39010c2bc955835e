/*
 * Implements the SDK manager: init reads optional device settings from a properties file in the
 * app's files directory, then builds the session store, token handler, cache worker and cache data
 * object, wires them to each other and starts the handler and worker. Most public calls follow one
 * pattern: read the stored access token, build an endpoint URL with BandProtocols, run a
 * BandApiRest with that token and the stored user key, and pass the ApiResult to the listener's
 * success or error callback. List calls and guild lookups read only the local cache, and lookups
 * of another user's profile try the cache before the network. Login goes either to the external
 * app detected by BandPackageUtils or to the SDK's own web activity, both with request code 100,
 * and onActivityResult turns the returned code into a token request. The apiMode and loggable
 * fields are shared state that both the settings file and the own-profile response can change.
 */
package com.peldatia.android.bandsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.peldatia.android.bandsdk.activity.BandAuthWebActivity;
import com.peldatia.android.bandsdk.aop.annotation.AsyncCallback;
import com.peldatia.android.bandsdk.aop.annotation.PreventBeforeInit;
import com.peldatia.android.bandsdk.cache.CacheBO;
import com.peldatia.android.bandsdk.cache.DelayedCacheInfo;
import com.peldatia.android.bandsdk.constant.BandAuthScope;
import com.peldatia.android.bandsdk.constant.BandConstants;
import com.peldatia.android.bandsdk.listener.BandJsonListener;
import com.peldatia.android.bandsdk.listener.BandLoginListener;
import com.peldatia.android.bandsdk.log.BandLogger;
import com.peldatia.android.bandsdk.log.BandLoggerFactory;
import com.peldatia.android.bandsdk.network.BandApiRest;
import com.peldatia.android.bandsdk.network.BandProtocols;
import com.peldatia.android.bandsdk.option.ListOption;
import com.peldatia.android.bandsdk.reponse.ApiResult;
import com.peldatia.android.bandsdk.util.BandPackageUtils;
import com.peldatia.android.bandsdk.util.BandStringUtils;
import com.peldatia.android.bandsdk.util.JSONUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

final class BandManagerImpl implements BandManager {
    /**
     * Kept from init so that startBandLogin can put the client id and scopes into the login intent
     * or the web auth URL.
     */
    private String clientId;
    private List<BandAuthScope> scopes;

    /**
     * Package-private collaborators, all null until init assigns them; every method that reads
     * them needs init to have run first.
     */
    BandCacheWorker cacheManager;
    AccessTokenHandlerThread authManager;
    SessionPreferences userKeyStore;
    CacheBO cacheBo;

    /**
     * Defaults to false and can be turned on by the "loggable" property in the settings file or by
     * the "extra" block of the own-profile response.
     */
    private boolean loggable = false;
    BandLogger logger = BandLoggerFactory.getLogger(BandManagerImpl.class);
    /**
     * Set to true only by init, and it is never reset, not even by logout.
     */
    private boolean initialized = false;
    /**
     * Defaults to REAL; the settings file or the own-profile response can change it, and
     * startBandLogin passes it on to choose the target package.
     */
    private BandConstants.ApiMode apiMode = BandConstants.ApiMode.REAL;
    /**
     * Tracks cache progress across getCacheInfo calls so a stalled cache can be detected, and
     * logout resets it.
     */
    private DelayedCacheInfo delayedCacheInfo = new DelayedCacheInfo();

    /**
     * Package-private, so instances are created only from within this package; the object is not
     * usable until init has run.
     */
    BandManagerImpl() {
    }

    /**
     * Reads optional overrides from "band-sdk.properties" in the app's files directory; when the
     * file is missing the defaults are kept. Any exception is printed and swallowed, so a bad file
     * never stops init.
     */
    private void loadDeviceSettings(Context context) {
        Properties properties = new Properties();
        File deviceSettingFile = new File(context.getFilesDir(), "band-sdk.properties");
        InputStream stream = null;
        try {
            if (deviceSettingFile.exists()) {
                stream = new FileInputStream(deviceSettingFile);
                properties.load(stream);
                // Boolean.valueOf is true only for "true" in any case, so "yes" or "1" both give
                // false.
                loggable = Boolean.valueOf(properties.getProperty("loggable", "false"));
                // ApiMode.valueOf throws IllegalArgumentException on an unknown name; the catch
                // below swallows it, so loggable has already been applied while apiMode and
                // apiHost keep their earlier values.
                apiMode = BandConstants.ApiMode.valueOf(properties.getProperty("apiMode", BandConstants.ApiMode.REAL.name()));
                // When the file exists this line always runs, so a file without an "apiHost" key
                // sets the host to null, because getProperty returns null for a missing key.
                BandProtocols.apiHost = properties.getProperty("apiHost");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally, so it is released both when loading succeeds and
            // when it throws.
            if (stream != null) try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the cached profile for userKey when the cache has one, and otherwise fetches it from
     * the profile endpoint with the stored token. A cache hit never touches the network, so the
     * data can be older than the server's.
     */
    private ApiResult fetchProfile(String userKey) {
        JSONObject jsonData = cacheBo.selectProfile(userKey);
        ApiResult apiresult;

        if (jsonData == null) {
            String tokken = authManager.getStoredAccessToken();
            String url = BandProtocols.profile(tokken, userKey);
            BandApiRest banRest = new BandApiRest(url, tokken, userKeyStore.getUserKey());
            apiresult = banRest.doWork();
        } else {
            apiresult = ApiResult.createSuccess(jsonData);
        }

        return apiresult;
    }

    /**
     * Builds the JSON string for the "extra" parameter of posts, invitations and messages. A null
     * map gives a fixed object whose ios, android and text keys are all empty. Otherwise the
     * caller's own map is changed in place to add any missing ios or android key as an empty
     * string, while text is not added. For example {"text":"hi"} becomes an object with text "hi"
     * plus ios and android both "".
     */
    private static String toPlatformJson(Map<String, String> extra) {

        if (extra == null) {
            return "{\"ios\":\"\",\"android\":\"\",\"text\":\"\"}";
        }

        if (!extra.containsKey("ios")) {
            extra.put("ios", "");
        }

        if (!extra.containsKey("android")) {
            extra.put("android", "");
        }

        return new JSONObject(extra).toString();
    }

    /**
     * Passes the client id and app key from the token handler, together with the activity, to
     * IntegrityChecker; both login paths call it right before reporting success or asking for a
     * token.
     */
    void openAuthScreen(Activity activty) {
        new IntegrityChecker().runIntegrityAndCheatChecks(authManager.getClientId(), authManager.getAppKey(), activty);
    }

    /**
     * Starts an interactive login whose result comes back later through onActivityResult with
     * request code 100; on the path that works, this method never calls the listener.
     */
    void startBandLogin(Activity activity, BandLoginListener listener) {
        //BAND 앱 설치 유무로 앱 분리
        if (BandPackageUtils.isBandInstalled(activity)) {
            String bandVersion = BandPackageUtils.getBandVersionName(activity);
            if (bandVersion != null) {
                try {
                    // The versions are compared as plain strings, so for example "3.1.0" passes
                    // because its character '1' sorts after '0'. Below this version, or on any
                    // exception, the code falls through to the web login.
                    if (bandVersion.compareTo("3.0.0") >= 0) {
                        //3.0 이상의 BAND 앱
                        Intent intent = new Intent("com.nhn.android.band.THIRDPARTY_AUTH");
                        intent.setPackage(BandPackageUtils.getBandPackageName(apiMode));
                        intent.putExtra("client_id", clientId);
                        intent.putExtra("response_type", "code");

                        // The scope extra is added only for a non-empty list; the web path below
                        // always passes scopes to listToString, even when the list is null or
                        // empty.
                        if (scopes != null && scopes.size() > 0) {
                            String scopesString = BandAuthScope.listToString(scopes);
                            intent.putExtra("scope", scopesString);
                        }
                        // Request code 100 must match the check at the top of onActivityResult, or
                        // the login result is treated as a cancel.
                        activity.startActivityForResult(intent, 100);
                        return;
                    }

                } catch (Exception e) {
                    logger.e(e);
                }
            }
        }
        //SDK 자체 Web으로 별도 로직 처리
        try {
            Intent webAuthIntent = new Intent(activity, BandAuthWebActivity.class);
            // The app's key hash goes into the auth URL along with the client id and scopes. If
            // building the intent or the URL throws, the listener gets UNKNOWN_SDK_ERROR with the
            // exception message.
            String keyHash = BandPackageUtils.getApplicationKeyHash(activity);

            String uriStr = BandProtocols.getBandAuthUrl(clientId, BandAuthScope.listToString(scopes), keyHash);
            webAuthIntent.setData(Uri.parse(uriStr));
            activity.startActivityForResult(webAuthIntent, 100);
        } catch (Exception e) {
            logger.e(e);
            listener.onFail(ApiResult.createError(BandConstants.ResultCode.UNKNOWN_SDK_ERROR, e.getMessage()).toJSONObject());
        }
    }

    /**
     * Sends the result's JSON to onSuccess or onError according to isSuccess; most public methods
     * finish through this.
     */
    private static void notifyJsonResult(ApiResult apiResult, BandJsonListener listener) {
        if (apiResult.isSuccess()) {
            listener.onSuccess(apiResult.toJSONObject());
        } else {
            listener.onError(apiResult.toJSONObject());
        }
    }

    /**
     * Login counterpart of notifyJsonResult: on success onSuccess is called with no data, and on
     * failure onFail gets the result's JSON.
     */
    protected static void notifyLoginResult(ApiResult apiResult, BandLoginListener loginListener) {
        if (apiResult.isSuccess()) {
            loginListener.onSuccess();
        } else {
            loginListener.onFail(apiResult.toJSONObject());
        }
    }

    final boolean isLoggable() {
        return loggable;
    }

    /**
     * Sends the invite request for the given band and user with the stored token, then passes the
     * server's reply on unchanged.
     */
    @Override
    @AsyncCallback(checkAccessTokenRenew = true
            , invokeCacheManager = true
    )
    @PreventBeforeInit
    public final void approveMember(String band_key, String user_key, BandJsonListener listener) {
        String tokken = authManager.getStoredAccessToken();
        String url = BandProtocols.inviteBand(tokken, band_key, user_key);
        BandApiRest inviteBand = new BandApiRest(url, tokken, userKeyStore.getUserKey());
        notifyJsonResult(inviteBand.doWork(), listener);
    }


    final BandConstants.ApiMode getApiMode() {
        return apiMode;
    }

    /**
     * Returns the token handler typed as AuthHandler, so AccessTokenHandlerThread must implement
     * that interface; before init this is null.
     */
    final AuthHandler getAuthHandler() {
        return authManager;
    }

    /**
     * Queries fan-band membership, then removes "band_id" from the "fan_band" object before the
     * listener sees the data. moveToFanBand calls the same endpoint and keeps that id for its own
     * use.
     */
    @Override
    @AsyncCallback(
            checkAccessTokenRenew = true
            , invokeCacheManager = true
    )
    @PreventBeforeInit
    public final void checkIsFanBandMember(final BandJsonListener bandListener) {
        String tokken = authManager.getStoredAccessToken();
        String url = BandProtocols.checkIsFanBandMember(tokken);
        BandApiRest bandRest = new BandApiRest(url, tokken, userKeyStore.getUserKey());
        ApiResult result = bandRest.doWork();
        if (result.isSuccess()) {
            JSONObject jsonObject = result.getResultData();
            // Only a successful reply whose fan_band is a JSON object is changed; errors and other
            // shapes are passed on as they are.
            if (jsonObject.has("fan_band")) {
                JSONObject fanBandJSONObject = jsonObject.optJSONObject("fan_band");
                if (fanBandJSONObject != null && fanBandJSONObject.has("band_id")) {
                    fanBandJSONObject.remove("band_id");
                }
            }
        }

        notifyJsonResult(result, bandListener);
    }

    @Override
    @AsyncCallback(
            checkAccessTokenRenew = true
            , invokeCacheManager = true
    )
    @PreventBeforeInit
    public final void createGuildBand(String bandName, final BandJsonListener bandListener) {
        String tokken = authManager.getStoredAccessToken();
        String url = BandProtocols.createBand(tokken, bandName);
        BandApiRest bandRest = new BandApiRest(url, tokken, userKeyStore.getUserKey());
        ApiResult result = bandRest.doWork();

        if (result.isSuccess() && result.getResultData() != null) {
            try {
                // Both keys are read with getString, which throws JSONException if either is
                // missing; in that case the caching is logged and skipped, but the listener is
                // still notified.
                String bandId = result.getResultData().getString("band_key");
                String bandBigId = result.getResultData().getString("band_id");
                cacheBo.insertGuildBand(bandId, bandName, bandBigId);
                cacheBo.insertGuildBandMember(bandId, userKeyStore.getUserKey());
            } catch (Exception e) {
                logger.e(e);
            }
            // band_id is removed whether or not the cache insert worked, so callers only ever
            // receive band_key.
            result.getResultData().remove("band_id");
        }
        notifyJsonResult(result, bandListener);
    }

    /**
     * Returns the cache worker typed as CacheHandler, or null before init.
     */
    final CacheHandler getCacheHandler() {
        return cacheManager;
    }

    /**
     * Logs the init flag, the cache worker's three progress flags and the token handler. The null
     * check on cacheManager lets this run before init, where the handlers simply print as null.
     */
    @Override
    public final void debugStatus() {
        logger.d("- BandManager Status ----------------------------------------");
        logger.d("isInitialized() : %b", initialized);
        logger.d("cacheManager : %s", cacheManager);
        if (cacheManager != null) {
            logger.d("isAllBandCached() : %b", cacheManager.isAllBandCached());
            logger.d("isBandCacheComplete() : %b", cacheManager.isBandCacheComplete());
            logger.d("isInitCacheComplete() : %b", cacheManager.isInitCacheComplete());
        }
        logger.d("authManager : %s", authManager);
        logger.d("-------------------------------------------------------------");
    }

    /**
     * Calls the disconnect endpoint with the stored token and passes the reply on unchanged; local
     * cache and session data are left alone here, and logout is what clears them.
     */
    @Override
    @AsyncCallback(retryAfterRenewToken = true)
    @PreventBeforeInit
    public final void disconnect(final BandJsonListener bandListener) {
        String tokken = authManager.getStoredAccessToken();
        String url = BandProtocols.disconnect(tokken);
        BandApiRest bandRest = new BandApiRest(url, tokken, userKeyStore.getUserKey());
        notifyJsonResult(bandRest.doWork(), bandListener);
    }

    @Override
    @AsyncCallback(
            invokeCacheManager = true
            , retryAfterRenewToken = true
    )
    @PreventBeforeInit
    public final void getAccessToken(BandJsonListener listener) {
        String token = authManager.getStoredAccessToken();
        String url = BandProtocols.checkAccessToken(token);
        BandApiRest bandRest = new BandApiRest(url, token, userKeyStore.getUserKey());
        ApiResult apiResult = bandRest.doWork();
        if (apiResult.isSuccess()) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("access_token", authManager.getStoredAccessToken());
            apiResult = ApiResult.createSuccess(new JSONObject(map));
        }
        notifyJsonResult(apiResult, listener);
    }

    @Override
    @AsyncCallback(
            checkAccessTokenRenew = true
            , invokeCacheManager = true
    )
    @PreventBeforeInit
    public final void getCacheInfo(final BandJsonListener bandListener) {
        JSONObject data = cacheBo.selectCacheInfo();
        JSONObject result = new JSONObject();
        JSONUtils.putObj(result, "cache_info", data);

        ApiResult apiResult = ApiResult.createSuccess(result);

        // A missing "complete" key counts as not complete.
        boolean cacheComplete = data.optBoolean("complete", false);
        // applyCacheInfo runs before isDelayed, so the tracker already holds the latest progress
        // when the stall check is made.
        delayedCacheInfo.applyCacheInfo(data);

        // 캐시가 10초 넘게 진행되지 않으면 토큰 확인 후 완료로 처리
        if (!cacheComplete && delayedCacheInfo.isDelayed(10)) {
            logger.d("getCacheInfo delayed detected!! cached : %d, delayed sec : %d"
                    , delayedCacheInfo.getCached()
                    , (System.currentTimeMillis() - delayedCacheInfo.getSavedTimeMillis()) / 1000
            );

            String token = authManager.getStoredAccessToken();
            String url = BandProtocols.checkAccessToken(token);
            ApiResult bandResult = new BandApiRest(url, token, userKeyStore.getUserKey()).doWork();

            if (bandResult.isSuccess()) {
                try {
                    data.put("complete", true);
                } catch (JSONException e) {
                    logger.e(e);
                    // put only throws JSONException for a null key or an invalid number, so in
                    // practice this branch is a guard and leaves the reply as an SDK error.
                    apiResult = ApiResult.createError(BandConstants.ResultCode.UNKNOWN_SDK_ERROR, e.getMessage());
                }
            } else {
                apiResult = bandResult;
            }
        }

        notifyJsonResult(apiResult, bandListener);
    }

    @Override
    @AsyncCallback(
            checkAccessTokenRenew = true
            , invokeCacheManager = true
    )
    @PreventBeforeInit
    public final void getInviter(BandJsonListener listener) {
        String token = authManager.getStoredAccessToken();
        String url = BandProtocols.getInviter(token);
        BandApiRest bandRest = new BandApiRest(url, token, userKeyStore.getUserKey());
        notifyJsonResult(bandRest.doWork(), listener);
    }

    @Override
    @AsyncCallback(
            checkAccessTokenRenew = true
            , invokeCacheManager = true
            , retryAfterRenewToken = true
    )
    @PreventBeforeInit
    public final void getProfile(BandJsonListener listener) {
        String tokken = authManager.getStoredAccessToken();
        String url = BandProtocols.profile(tokken);
        BandApiRest bandRest = new BandApiRest(url, tokken, userKeyStore.getUserKey());
        ApiResult result = bandRest.doWork();

        if (result.isSuccess()) {
            JSONObject resultData = result.getResultData();

            try {
                if (resultData.has("extra")) {
                    JSONObject extraData = resultData.getJSONObject("extra");

                    if (extraData.has("api_mode")) {
                        // A present but unknown api_mode makes valueOf throw
                        // IllegalArgumentException, which the JSONException catch below does not
                        // handle.
                        apiMode = BandConstants.ApiMode.valueOf(extraData.optString("api_mode", "REAL"));
                    }

                    if (extraData.has("loggable")) {
                        loggable = extraData.optBoolean("loggable", false);
                    }

                    resultData.remove("extra");
                }
            } catch (JSONException e) {
                logger.e(e);
                // If reading the extra block fails, both settings go back to their defaults, REAL
                // and false, instead of keeping half-applied values.
                apiMode = BandConstants.ApiMode.REAL;
                loggable = false;
            }

            listener.onSuccess(result.toJSONObject());
            // The user key is stored only after onSuccess returns, so code inside the listener
            // that reads the session store still sees the previous key. A reply without "user_key"
            // stores null.
            userKeyStore.setUserKey(resultData.optString("user_key", null));

            return;
        }

        // For errors that isPermittedError accepts, the stored user's cached profile is used in
        // place of the server reply; every other error goes to the listener as it is.
        if (result.isPermittedError()) {
            logger.e("getProfile unExpectedServerError : %s", result.toString());

            //서버가 죽거나 요청한 유저키로 프로필 조회가 안되는 경우 Cache를 조회한다.
            JSONObject data = cacheBo.selectProfile(userKeyStore.getUserKey());
            if (data == null) {
                //Cache도 없을 때는 에러
                result = ApiResult.createError(BandConstants.ResultCode.INVALID_USER_KEY);
            } else {
                //캐시된 프로필 반환
                result = ApiResult.createSuccess(data);
            }
        }

        notifyJsonResult(result, listener);
    }

    @Override
    @AsyncCallback(
            invokeCacheManager = true
            , retryAfterRenewToken = true
    )
    @PreventBeforeInit
    public final void getProfile(String userKey, BandJsonListener listener) {
        ApiResult apiResult = fetchProfile(userKey);

        if (apiResult.isSuccess()) {
            listener.onSuccess(apiResult.toJSONObject());
        } else {
            listener.onError(apiResult.toJSONObject());
        }
    }

    @Override
    @AsyncCallback(
            checkAccessTokenRenew = true,
            invokeCacheManager = true
    )
    @PreventBeforeInit
    public final void getQuota(BandJsonListener listener) {
        String tokken = authManager.getStoredAccessToken();
        String url = BandProtocols.getQuota(tokken);
        BandApiRest bandRest = new BandApiRest(url, tokken, userKeyStore.getUserKey());
        notifyJsonResult(bandRest.doWork(), listener);
    }

    @Override
    public final void init(Context context, String clientId, String callbackURL, List<BandAuthScope> scopes) {
        loadDeviceSettings(context);
        initialized = true;
        this.clientId = clientId;
        this.scopes = scopes;

        userKeyStore = new SessionPreferences(context);
        // The scopes are joined into one string once here; the list itself is still kept in the
        // scopes field for startBandLogin.
        authManager = new AccessTokenHandlerThread(userKeyStore, clientId, callbackURL, BandAuthScope.listToString(scopes));
        cacheManager = new BandCacheWorker(userKeyStore, authManager);
        cacheBo = new CacheBO(context, cacheManager);
        cacheManager.setCacheBO(cacheBo);
        authManager.setCacheHandler(cacheManager);

        authManager.start();
        cacheManager.start();
    }

    @Override
    public final boolean isInitialized() {
        return initialized;
    }

    @Override
    @AsyncCallback(
            checkAccessTokenRenew = true,
            invokeCacheManager = true
    )
    @PreventBeforeInit
    public final void joinFanBand(BandJsonListener listener) {
        String tokken = authManager.getStoredAccessToken();
        String url = BandProtocols.joinFanBand(tokken);
        BandApiRest bandRest = new BandApiRest(url, tokken, userKeyStore.getUserKey());
        notifyJsonResult(bandRest.doWork(), listener);
    }

    @Override
    @AsyncCallback(
            copyableArguments = ListOption.class,
            checkAccessTokenRenew = true,
            isIncludeCacheInfo = true,
            invokeCacheManager = true
    )
    @PreventBeforeInit
    public final void listBandMembers(BandJsonListener listener, ListOption params) {
        JSONObject jData = cacheBo.listBandMembers(params);
        ApiResult apiResult = ApiResult.createSuccess(jData);
        notifyJsonResult(apiResult, listener);
    }

    @Override
    @AsyncCallback(
            copyableArguments = ListOption.class,
            checkAccessTokenRenew = true,
            isIncludeCacheInfo = true,
            invokeCacheManager = true
    )
    @PreventBeforeInit
    public final void listBandMembers(String band_key, BandJsonListener listener, ListOption params) {
        JSONObject jData = cacheBo.listBandMembers(band_key, params);
        ApiResult apiResult = ApiResult.createSuccess(jData);
        notifyJsonResult(apiResult, listener);
    }

    @Override
    @AsyncCallback(
            copyableArguments = ListOption.class,
            checkAccessTokenRenew = true,
            isIncludeCacheInfo = true,
            invokeCacheManager = true
    )
    @PreventBeforeInit
    public final void listBands(BandJsonListener listener, ListOption params) {
        JSONObject data = cacheBo.listBands(params);
        ApiResult apiResult = ApiResult.createSuccess(data);
        notifyJsonResult(apiResult, listener);
    }

    @Override
    @AsyncCallback(
            copyableArguments = ListOption.class,
            checkAccessTokenRenew = true,
            isIncludeCacheInfo = true,
            invokeCacheManager = true
    )
    @PreventBeforeInit
    public final void listMembers(BandJsonListener listener, ListOption params) {
        JSONObject data = cacheBo.listMembers(params);
        ApiResult apiResult = ApiResult.createSuccess(data);
        notifyJsonResult(apiResult, listener);
    }

    @Override
    @AsyncCallback
    @PreventBeforeInit
    public final void login(final Activity activity, final BandLoginListener loginListener) {
        // When a token is stored, it is checked with a profile request first. A valid token
        // finishes login at once, an invalid-token error hands renewal to the token handler with a
        // BandManagerLoginListener that reports back later, and any other error falls through to a
        // fresh interactive login.
        if (!BandStringUtils.isEmpty(authManager.getStoredAccessToken())) {
            String tokken = authManager.getStoredAccessToken();
            String url = BandProtocols.profile(tokken);
            BandApiRest bandRest = new BandApiRest(url, tokken, userKeyStore.getUserKey());
            ApiResult result = bandRest.doWork();
            if (result.isSuccess()) {
                // The integrity check runs before onSuccess, the same order used after the code
                // exchange in onActivityResult.
                openAuthScreen(activity);
                loginListener.onSuccess();

                return;
            } else if (result.isInvalidTokenError()) {
                authManager.delegateBandListenerForRenewingAccessToken(tokken, new BandManagerLoginListener(this, activity, loginListener));

                return;
            }
        }

        startBandLogin(activity, loginListener);
    }

    @Override
    @AsyncCallback
    @PreventBeforeInit
    public final void logout(BandJsonListener listener) {

        cacheManager.stopCaching();
        delayedCacheInfo.reset();
        cacheBo.deleteAllData();
        userKeyStore.clearAll();

        ApiResult apiResult = ApiResult.createSuccess("success");
        listener.onSuccess(apiResult.toJSONObject());
    }

    @Override
    @AsyncCallback(
            checkAccessTokenRenew = true,
            invokeCacheManager = true
    )
    @PreventBeforeInit
    public final void moveToFanBand(Activity activity, BandJsonListener listener) {
        ApiResult apiResult;
        if (BandPackageUtils.isBandInstalled(activity)) {
            String tokken = authManager.getStoredAccessToken();
            String url = BandProtocols.checkIsFanBandMember(tokken);
            BandApiRest apiRest = new BandApiRest(url, tokken, userKeyStore.getUserKey());
            ApiResult result = apiRest.doWork();
            if (result.isSuccess()) {
                JSONObject parsedJSON = result.getResultData();
                JSONObject fanBand = parsedJSON.optJSONObject("fan_band");

                if (fanBand != null) {
                    if (fanBand.optBoolean("is_member", false)) {
                        // optString with a null fallback means a reply without band_id passes null
                        // to moveToBand.
                        String band_id = fanBand.optString("band_id", null);
                        BandPackageUtils.moveToBand(activity, band_id);
                        apiResult = ApiResult.createSuccess("success");
                    } else {
                        apiResult = ApiResult.createError(BandConstants.ResultCode.NOT_BAND_MEMBER);
                    }
                } else {
                    apiResult = ApiResult.createError(BandConstants.ResultCode.UNKNOWN_SDK_ERROR);
                }
            } else {
                apiResult = ApiResult.createError(BandConstants.ResultCode.UNKNOWN_SDK_ERROR);
            }
        } else {
            //BAND 설치 필요
            apiResult = ApiResult.createError(BandConstants.ResultCode.BAND_APP_NOT_INSTALLED);
        }

        notifyJsonResult(apiResult, listener);
    }

    @Override
    @AsyncCallback(
            checkAccessTokenRenew = true,
            invokeCacheManager = true
    )
    @PreventBeforeInit
    public final void moveToGuildBand(Activity activity, String guildKey, BandJsonListener listener) {
        ApiResult apiResult;
        if (BandPackageUtils.isBandInstalled(activity)) {
            JSONObject data = cacheBo.selectGuildBandId(guildKey);

            if (data != null) {
                String band_id = data.optString("band_id", null);
                if (band_id != null && !band_id.isEmpty()) {
                    BandPackageUtils.moveToBand(activity, band_id);
                    apiResult = ApiResult.createSuccess("success");
                } else {
                    apiResult = ApiResult.createError(BandConstants.ResultCode.NOT_GUILD_BAND_ERROR);
                }
            } else {
                apiResult = ApiResult.createError(BandConstants.ResultCode.NOT_GUILD_BAND_ERROR);
            }

            notifyJsonResult(apiResult, listener);

        } else {
            apiResult = ApiResult.createError(BandConstants.ResultCode.BAND_APP_NOT_INSTALLED);
            notifyJsonResult(apiResult, listener);
        }
    }

    @Override
    public final void moveToInstallBand(Activity activity) {
        BandPackageUtils.installBand(activity);
    }

    @Override
    @AsyncCallback(retryAfterRenewToken = true)
    @PreventBeforeInit
    public final void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, final BandLoginListener loginListener) {
        if (requestCode == 100) {

            switch (resultCode) {
                case 1000:
                    //Authentication에 성공하여 CODE를 획득한 경우
                    String code = data.getStringExtra("code");
                    openAuthScreen(activity);
                    // The token request runs through the token handler, and
                    // BandManagerTokenListener reports the final login result to loginListener.
                    authManager.requestTokenFromCode(code, new BandManagerTokenListener(this, loginListener));
                    break;
                case 1001:
                    //인증이 취소되었을 경우
                    loginListener.onCancel();
                    break;
                case 1002:
                    //인증에 실패한 경우
                    StringBuilder errorString = new StringBuilder();
                    if (data != null) {
                        String errorMsg = data.getStringExtra("error");
                        String errorDescription = data.getStringExtra("error_description");
                        // Server detail is used only when both extras are present; for example
                        // error "access_denied" with description "denied" gives
                        // "error:access_denied, errorDescription:denied", and otherwise the
                        // message is "auth result code :1002".
                        if (errorMsg != null && errorDescription != null) {
                            errorString.append("error:").append(errorMsg).append(", errorDescription:").append(errorDescription);
                        } else {
                            errorString.append("auth result code :").append(resultCode);
                        }
                    } else {
                        errorString.append("auth result code :").append(resultCode);
                    }
                    loginListener.onFail(ApiResult.createError(BandConstants.ResultCode.BAND_APP_AUTH_FAILURE, errorString.toString()).toJSONObject());
                    break;
            }
            return;
        }

        loginListener.onCancel();
    }

    @Override
    @AsyncCallback(
            checkAccessTokenRenew = true,
            invokeCacheManager = true
    )
    @PreventBeforeInit
    public final void requestJoining(String band_key, BandJsonListener listener) {
        String tokken = authManager.getStoredAccessToken();
        String url = BandProtocols.requestJoingBand(tokken, band_key);
        BandApiRest apiRest = new BandApiRest(url, tokken, userKeyStore.getUserKey());
        notifyJsonResult(apiRest.doWork(), listener);
    }

    @Override
    @AsyncCallback(
            checkAccessTokenRenew = true,
            invokeCacheManager = true
    )
    @PreventBeforeInit
    public final void sendInvitation(String user_key, String act_text, String act_iosurl, String act_andurl, Map<String, String> extra, final BandJsonListener listener) {
        ApiResult apiResult = fetchProfile(user_key);
        boolean isAppMember = false;
        boolean isMessageAllowed = false;

        if (apiResult.isSuccess()) {
            JSONObject jsonObject = apiResult.getResultData();
            if (jsonObject != null) {
                isAppMember = apiResult.getResultData().optBoolean("is_app_member", false);
                isMessageAllowed = apiResult.getResultData().optBoolean("message_allowed", false);
            }

            if (isAppMember) {
                //이미 연결된 사용자
                listener.onError(ApiResult.createError(BandConstants.ResultCode.ALREADY_CONNECTED_USER).toJSONObject());
            } else if (!isMessageAllowed) {
                //메시지 수신이 허용되지 않은 경우
                listener.onError(ApiResult.createError(BandConstants.ResultCode.NOT_ALLOWED_MESSAGE).toJSONObject());
            } else {
                //Invitation인 경우
                String tokken = authManager.getStoredAccessToken();
                // toPlatformJson may add ios and android keys to the caller's extra map before it
                // is encoded into the URL.
                String url = BandProtocols.sendInvitation(authManager.getStoredAccessToken(), user_key, act_text, act_iosurl, act_andurl, toPlatformJson(extra));
                BandApiRest apiRest = new BandApiRest(url, tokken, userKeyStore.getUserKey());
                notifyJsonResult(apiRest.doWork(), listener);
            }
        } else {
            listener.onError(apiResult.toJSONObject());
        }
    }

    @Override
    @AsyncCallback(
            checkAccessTokenRenew = true,
            invokeCacheManager = true
    )
    @PreventBeforeInit
    public final void sendMessage(String user_key, String act_text, String act_iosurl, String act_andurl, Map<String, String> extra, final BandJsonListener listener) {
        ApiResult apiResult = fetchProfile(user_key);
        boolean isAppMember = false;
        boolean isMessageAllowed = false;

        if (apiResult.isSuccess()) {
            JSONObject jsonObject = apiResult.getResultData();
            if (jsonObject != null) {
                isAppMember = apiResult.getResultData().optBoolean("is_app_member", false);
                isMessageAllowed = apiResult.getResultData().optBoolean("message_allowed", false);
            }

            if (!isAppMember) {
                //가입을 아직 안 한 경우
                listener.onError(ApiResult.createError(BandConstants.ResultCode.NOT_CONNECTED_USER).toJSONObject());
            } else if (!isMessageAllowed) {
                //메시지 수신이 허용되지 않은 경우
                listener.onError(ApiResult.createError(BandConstants.ResultCode.NOT_ALLOWED_MESSAGE).toJSONObject());
            } else {
                //메세지 발송
                String tokken = authManager.getStoredAccessToken();
                String url = BandProtocols.sendMessage(authManager.getStoredAccessToken(), user_key, act_text, act_iosurl, act_andurl, toPlatformJson(extra));
                BandApiRest apiRest = new BandApiRest(url, tokken, userKeyStore.getUserKey());
                notifyJsonResult(apiRest.doWork(), listener);
            }
        } else {
            listener.onError(apiResult.toJSONObject());
        }
    }

    @Override
    @AsyncCallback(
            copyableArguments = ListOption.class,
            checkAccessTokenRenew = true,
            invokeCacheManager = true
    )
    @PreventBeforeInit
    public final void writePost(String band_key, String content, String linkText, String primaryUrl, String secondaryUrl, Map<String, String> extra, BandJsonListener listener) {
        String tokken = authManager.getStoredAccessToken();
        String url = BandProtocols.writePost(tokken, band_key, content, linkText, primaryUrl, secondaryUrl, toPlatformJson(extra));
        BandApiRest writePost = new BandApiRest(url, tokken, userKeyStore.getUserKey());
        notifyJsonResult(writePost.doWork(), listener);
    }
}
