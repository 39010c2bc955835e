/*
 * Computes the stored token's expiry from its issue time and lifetime and, inside the final ten
 * minutes, triggers a renewal whose result is discarded.
 */
package com.peldatia.android.bandsdk;

import java.util.Date;

/**
 * 저장된 access token 이 만료 10분 전 이내인지 확인하고, 그렇다면 갱신을 요청한다.
 */
final class ExpiryCheckTask implements Runnable {

  private AccessTokenHandlerThread handlerThread;

  ExpiryCheckTask(AccessTokenHandlerThread handlerThread) {
    this.handlerThread = handlerThread;
  }

  @Override
  public final void run() {
    long issueMills = handlerThread.tokenStorage.getIssueTime();
    int expiresIn = handlerThread.tokenStorage.getExpiresIn();
    Date issueDate = new Date(issueMills);
    // expiresIn is in seconds: issued at 1,000,000 ms with 3600 s gives expiry 4,600,000 ms, so
    // renewal happens for times strictly between 4,000,000 and 4,600,000.
    long expiresMills = expiresIn * 1000L + issueMills;
    long currentTimeMills = System.currentTimeMillis();
    Date expiredDate = new Date(expiresMills);
    AccessTokenHandlerThread.logger.d("isClosedToAccessTokenExpired() issueDate : %s, expiredDate : %s",
        issueDate.toLocaleString(), expiredDate.toLocaleString());

    boolean closedToAccessTokenExpired = false;
    // A zero issue time or lifetime never renews; neither does a token already past expiry.
    if (issueMills != 0 && expiresIn != 0) {
      // 만료 10분 전부터 만료 시점 전까지를 갱신 대상으로 본다.
      closedToAccessTokenExpired =
          expiresMills - 600000L < currentTimeMills
              && currentTimeMills < expiresMills;
    }

    if (closedToAccessTokenExpired) {
      NoOpBandJsonListener noOpBandJsonListener = new NoOpBandJsonListener();
      handlerThread
          .renewAccessToken(handlerThread.tokenStorage.getAccessToken(handlerThread.getAppKey()),
              noOpBandJsonListener);
    }
  }
}
