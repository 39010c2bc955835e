package com.brareno.member.util;

import android.text.TextUtils;
import android.util.Patterns;

import com.brareno.member.api.model.MemberAttribute;

/**
 * 로컬 데이터 validation 유틸
 */
public class PPValidatorUtil {
  /**
   * 닉네임 min 길이.
   */
  private static final int NICKNAME_LENGTH_MIN = 2;
  /**
   * 닉네임 max 길이.
   */
  private static final int NICKNAME_LENGTH_MAX = 12;
  /**
   * 패스워드 min 길이.
   */
  private static final int PASSWD_LENGTH_MIN = 8;
  /**
   * 패스워드 max 길이.
   */
  private static final int PASSWD_LENGTH_MAX = 32;

  /**
   * 멤버 정보 validation체크
   *
   * @return 결과
   */
  public static boolean isValidMemberAttrFormat(final MemberAttribute mAttr, final String value) {
    // Empty values fail for every attribute, including those not listed below.
    if (TextUtils.isEmpty(value)) {
      return false;
    }

    switch (mAttr) {
      case EMAIL:
        return isValidEmailFormat(value);
      case NICKNAME:
        // Length is counted in UTF-16 chars, so a character outside the BMP counts as 2.
        return value.length() >= NICKNAME_LENGTH_MIN && value.length() <= NICKNAME_LENGTH_MAX;
      case PASSWORD:
        return value.length() >= PASSWD_LENGTH_MIN && value.length() <= PASSWD_LENGTH_MAX;
    }

    // Attributes without their own rule pass once they are non-empty.
    return true;
  }

  /**
   * 이메일 형식인지 체크
   *
   * @param value value
   * @return 결과
   */
  private static boolean isValidEmailFormat(final String value) {
    return Patterns.EMAIL_ADDRESS.matcher(value).matches();
  }
}
