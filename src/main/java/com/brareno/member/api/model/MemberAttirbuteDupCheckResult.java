package com.brareno.member.api.model;

/**
 * Result of a duplicate check on one member attribute value.
 */
public enum MemberAttirbuteDupCheckResult {
	AVAILABLE,	// 중복 아닌 가용한 값
	DUPLICATE,	// 중복됨
	INVALID,	// 형식이 올바르지 않음
	NGWORD		// 금지 단어를 포함함
}
