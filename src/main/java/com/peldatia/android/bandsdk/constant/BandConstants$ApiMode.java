package com.peldatia.android.bandsdk.constant;

/**
 * API 사용 모드
 */
public enum BandConstants$ApiMode{
    /**
     * 개발 서버 모드
     */
    DEV,
    /**
     * 검증 모드
     */
    STG,
    /**
     * 실 서버 모드
     */
    REAL
}
