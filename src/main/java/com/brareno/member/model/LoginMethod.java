package com.brareno.member.model;

import java.io.Serializable;

/**
 * 로그인 방식
 */
public enum LoginMethod implements Serializable {
    /**
     * 외부 인증 자동 로그인
     */
    EXTERN_AUTO_LOGIN,
    /**
     * PPLus 자동 로그인
     */
    PMANG_AUTO_LOGIN,
    /**
     * 아이디/비밀번호 로그인
     */
    PMANG_MANUAL_LOGIN
}
