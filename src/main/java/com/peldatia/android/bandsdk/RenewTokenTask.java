/*
 * Carries one renewal request onto the token thread: when the looper runs it, it calls
 * renewAccessToken with the captured old token and listener, and that listener receives the
 * outcome.
 */
package com.peldatia.android.bandsdk;

import com.peldatia.android.bandsdk.listener.BandJsonListener;

/**
 * access token 을 갱신하기 위한 네트워킹 작업 pojo
 */
final class RenewTokenTask implements Runnable {

  private AccessTokenHandlerThread handlerThread;
  private final String oldAccessToken;
  private final BandJsonListener listener;

  RenewTokenTask(AccessTokenHandlerThread handlerThread, String oldAccessToken,
      BandJsonListener listener) {
    this.handlerThread = handlerThread;
    this.oldAccessToken = oldAccessToken;
    this.listener = listener;
  }

  @Override
  public final void run() {
    handlerThread.renewAccessToken(oldAccessToken, listener);
  }
}
