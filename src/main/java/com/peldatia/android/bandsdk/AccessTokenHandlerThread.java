/*
 * Runs token work on its own looper thread: exchanging an authorization code, refreshing the
 * access token with the stored refresh token, and renewing it near expiry. The AuthHandler methods
 * and requestTokenFromCode wrap each job in a Runnable posted to this looper, so network calls
 * leave the caller's thread and run one at a time in posting order. Tokens live in the shared
 * SessionPreferences keyed by appKey. start() must be called before posting, since getLooper
 * returns null for a thread that has not started.
 */
package com.peldatia.android.bandsdk;

import android.os.Handler;
import android.os.HandlerThread;

import com.peldatia.android.bandsdk.constant.BandConstants;
import com.peldatia.android.bandsdk.exception.BandException;
import com.peldatia.android.bandsdk.listener.BandJsonListener;
import com.peldatia.android.bandsdk.log.BandLogger;
import com.peldatia.android.bandsdk.log.BandLoggerFactory;
import com.peldatia.android.bandsdk.network.BandApiRest;
import com.peldatia.android.bandsdk.network.BandProtocols;
import com.peldatia.android.bandsdk.reponse.ApiResult;

import org.json.JSONObject;

/**
 * 발급된 auth code 로 Thread 동작을 이용하여 handling 하기 위해 사용되는 thread
 */
final class AccessTokenHandlerThread extends HandlerThread implements AuthHandler {

  final static BandLogger logger = BandLoggerFactory.getLogger(AccessTokenHandlerThread.class);
  SessionPreferences tokenStorage;

  String clientId;

  String appKey;

  String redirectUri;

  /**
   * Access token of the last successful renewal; a later renewal request carrying the same token
   * is answered without a network call.
   */
  private String lastRequestedCode;

  /**
   * Receives message 1 from renewAccessTokenThenRunCacheManager, so it must be set through
   * setCacheHandler before that method runs, as it is used without a null check.
   */
  private CacheHandler cacheHandler;

  AccessTokenHandlerThread(SessionPreferences preferences, String clientId, String appKey,
      String redirectUri) {
    super(AccessTokenHandlerThread.class.getName());
    tokenStorage = preferences;
    this.clientId = clientId;
    this.appKey = appKey;
    this.redirectUri = redirectUri;
  }

  /**
   * Refreshes synchronously on the calling thread, normally this looper via RenewTokenTask or
   * ExpiryCheckTask. Exceptions are caught at the end and reported to the listener as
   * UNKNOWN_SDK_ERROR.
   */
  final void renewAccessToken(String accessToken, BandJsonListener listener) {
    try {
      // Example: once token A renews, a second request for A gets a synthetic success here, while
      // a request for a new token B goes to the server.
      if (lastRequestedCode != null && lastRequestedCode.equals(accessToken)) {
        //같은 토큰 갱신 요청 skip
        logger.d("renewAccessToken : %s is already requested AC", accessToken);
        listener.onSuccess(ApiResult.createSuccess("success").toJSONObject());
        return;
      }
      String refreshToken = tokenStorage.getRefreshToken(getAppKey());
      String invocationUrl =
          BandProtocols.getTokenFromRefreshV2(getClientId(), getAppKey(), refreshToken);
      BandApiRest rest = new BandApiRest(invocationUrl, true);
      ApiResult apiResult = rest.doWork();
      JSONObject jsonObject = apiResult.toJSONObject();
      // The listener hears success only after saveTokenFromResponse stores the new tokens; if
      // storing throws, it gets onError with the same server response and the method returns.
      if (apiResult.isSuccess()) {
        lastRequestedCode = accessToken;
        try {
          saveTokenFromResponse(jsonObject);
          listener.onSuccess(jsonObject);
        } catch (Exception e) {
          listener.onError(jsonObject);
          return;
        }


        String newRefreshToken = apiResult.getResultData().optString("refresh_token", null);
        if (newRefreshToken != null) {
          String oldRefreshTokenInvocationUrl =
              BandProtocols.invalidateRefreshToken(newRefreshToken);
          BandApiRest invalidateRefreshTokenBandApiRest =
              new BandApiRest(oldRefreshTokenInvocationUrl, true);
          logger.d("invalidateRefreshTokenBandApiRest : %s",
              invalidateRefreshTokenBandApiRest.doWork().toJSONObject());
        }

      } else {
        //refresh api fail 시 모든 토큰 삭제
        tokenStorage.clearAll();
        listener.onError(jsonObject);
      }
    } catch (Exception e) {
      logger.e(e);
      ApiResult apiResult =
          ApiResult.createError(BandConstants.ResultCode.UNKNOWN_SDK_ERROR, e.getMessage());
      JSONObject jsonObject = apiResult.toJSONObject();
      listener.onError(jsonObject);
    }
  }

  final String getClientId() {
    return clientId;
  }

  public final void setCacheHandler(CacheHandler cacheHandler) {
    this.cacheHandler = cacheHandler;
  }

  /**
   * Same refresh flow as renewAccessToken, but success goes to cacheHandler as message 1. Without
   * an outer catch, exceptions from storage or the network call reach the caller, and a failed
   * refresh is only logged, leaving stored tokens untouched.
   */
  public final void renewAccessTokenThenRunCacheManager(String accessToken) {
    // A repeated token still notifies the cache handler, so caching proceeds even when no refresh
    // happens.
    if (lastRequestedCode != null && lastRequestedCode.equals(accessToken)) {
      //같은 토큰 갱신 요청 skip
      logger.d("renewAccessTokenThenRunCacheManager : %s is already requested AC", accessToken);
      cacheHandler.postMessage(1);
      return;
    }
    String refreshToken = tokenStorage.getRefreshToken(getAppKey());
    String invocationUrl =
        BandProtocols.getTokenFromRefreshV2(getClientId(), getAppKey(), refreshToken);
    BandApiRest rest = new BandApiRest(invocationUrl, true);
    ApiResult apiResult = rest.doWork();
    JSONObject jsonObject = apiResult.toJSONObject();
    if (apiResult.isSuccess()) {
      lastRequestedCode = accessToken;
      try {
        saveTokenFromResponse(jsonObject);
        cacheHandler.postMessage(1);
      } catch (Exception e) {
        logger.e(e);
        return;
      }

      String newRefreshToken = apiResult.getResultData().optString("refresh_token", null);
      if (newRefreshToken != null) {
        String oldRefreshTokenInvocationUrl = BandProtocols.invalidateRefreshToken(newRefreshToken);
        BandApiRest invalidateRefreshTokenBandApiRest =
            new BandApiRest(oldRefreshTokenInvocationUrl, true);
        logger.d("invalidateRefreshTokenBandApiRest : %s",
            invalidateRefreshTokenBandApiRest.doWork().toJSONObject());
      }
    } else {
      logger.e("renewAccessTokenThenRunCacheManager fail : ", jsonObject);
    }
  }

  /**
   * Only posts the work; TokenCodeRequestTask performs the exchange on this thread and calls the
   * listener there.
   */
  final void requestTokenFromCode(final String code, final BandJsonListener listener) {
    final Handler handler = new Handler(this.getLooper());
    handler.post(new TokenCodeRequestTask(this, code, listener));
  }

  /**
   * Needs access_token, expires_in and refresh_token in the result data; a missing or mistyped
   * field makes the JSON getter throw, rethrown as BandException.
   */
  final void saveTokenFromResponse(JSONObject response) {
    try {
      JSONObject resultData = ApiResult.parseResultData(response);
      String accessToken = resultData.getString("access_token");
      int expiresIn = resultData.getInt("expires_in");
      tokenStorage.setExpiresIn(expiresIn);
      String refreshToken = resultData.getString("refresh_token");
      long currentTime = System.currentTimeMillis();
      tokenStorage.saveTokens(getAppKey(), accessToken, refreshToken, currentTime);
    } catch (Exception e) {
      throw new BandException(e);
    }
  }

  final String getAppKey() {
    return appKey;
  }

  final String getRedirectUri() {
    return redirectUri;
  }

  @Override
  public final void delegateBandListenerForRenewingAccessToken(final String oldAccessToken,
      final BandJsonListener listener) {
    // Each call builds a fresh Handler, but all share this thread's looper, so renewals queue
    // behind earlier posted token tasks.
    final Handler handler = new Handler(this.getLooper());
    handler.post(new RenewTokenTask(this, oldAccessToken, listener));
  }

  @Override
  public final String getStoredAccessToken() {
    return tokenStorage.getAccessToken(getAppKey());
  }

  @Override
  public final String getStoredUserKey() {
    return tokenStorage.getUserKey();
  }

  @Override
  public final void requestCheckingExpiredAccessToken() {
    final Handler handler = new Handler(this.getLooper());
    handler.post(new ExpiryCheckTask(this));
  }
}
