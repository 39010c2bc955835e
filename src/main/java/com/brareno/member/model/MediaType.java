package com.brareno.member.model;

/**
 * 미디어 타입
 */
public enum MediaType {
  /**
   * 앨범
   */
  ALBUM,
  /**
   * 카메라
   */
  CAMERA
}
