/*
 * Exchanges an authorization code for tokens on the token thread and reports the server response
 * JSON to the listener without storing the tokens itself.
 */
package com.peldatia.android.bandsdk;

import com.peldatia.android.bandsdk.constant.BandConstants;
import com.peldatia.android.bandsdk.listener.BandJsonListener;
import com.peldatia.android.bandsdk.network.BandApiRest;
import com.peldatia.android.bandsdk.network.BandProtocols;
import com.peldatia.android.bandsdk.reponse.ApiResult;

import org.json.JSONObject;

/**
 * auth token 정보를 획득하기 위한 네트워킹 작업 pojo
 */
final class TokenCodeRequestTask implements Runnable {

  private AccessTokenHandlerThread handlerThread;
  private final String code;
  private final BandJsonListener listener;

  TokenCodeRequestTask(AccessTokenHandlerThread handlerThread, String code,
      BandJsonListener listener) {
    this.handlerThread = handlerThread;
    this.code = code;
    this.listener = listener;
  }

  @Override
  public final void run() {
    try {
      // Client id, app key and redirect URI come from the values the handler thread was
      // constructed with.
      String invocationUrl =
          BandProtocols.getTokenFromCodeV2(handlerThread.getClientId(), handlerThread.getAppKey(),
              code, handlerThread.getRedirectUri());
      BandApiRest rest = new BandApiRest(invocationUrl, true);
      ApiResult resultData = rest.doWork();
      JSONObject jsonObject = resultData.toJSONObject();
      // Success and server-side failure forward the same JSON form, so the listener tells them
      // apart only by which callback fires.
      if (resultData.isSuccess()) {
        listener.onSuccess(jsonObject);
      } else {
        listener.onError(jsonObject);
      }
    } catch (Exception e) {
      AccessTokenHandlerThread.logger.e(e);
      ApiResult resultData =
          ApiResult.createError(BandConstants.ResultCode.UNKNOWN_SDK_ERROR, e.getMessage());
      listener.onError(resultData.toJSONObject());
    }
  }
}
