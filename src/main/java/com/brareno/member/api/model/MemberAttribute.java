/*
 * Names four member attributes: email, nickname, feeling and password.
 */
package com.brareno.member.api.model;

public enum MemberAttribute {
	EMAIL,
	NICKNAME,
	FEELING,
	PASSWORD;
}
