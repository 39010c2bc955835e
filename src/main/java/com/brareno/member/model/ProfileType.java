package com.brareno.member.model;

/**
 * 프로필 편집 정보 타입
 */
public enum ProfileType {
  /**
   * 이름
   */
  NICKNAME,
  /**
   * 성별
   */
  GENDER,
  /**
   * 프로필 이미지
   */
  IMAGE,
  /**
   * 지역
   */
  AREA
}
