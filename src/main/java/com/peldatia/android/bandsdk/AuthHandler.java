package com.peldatia.android.bandsdk;

import com.peldatia.android.bandsdk.listener.BandJsonListener;

/**
 * AuthHandler 는 Auth 에 관련된 동작과 정보를 넘겨주기 위한 인터페이스이다.
 */
public interface AuthHandler {

  /**
   * Renewal is asynchronous; the result of renewing oldAccessToken arrives only through the
   * listener.
   */
  void delegateBandListenerForRenewingAccessToken(String oldAccessToken, BandJsonListener listener);

  /**
   * AuthHandler 가 갖고있는 appKey 로 저장해둔 access_token 값을 제공하기 위해서.
   */
  String getStoredAccessToken();

  /**
   * 저장된 UserKey 값이 있다면 가져오기 위해서.
   */
  String getStoredUserKey();

  void requestCheckingExpiredAccessToken();
}
