/*
 * Result of an OAuth authorize step, held entirely as strings: mode, code, user id, provider
 * tokens, an offline flag, an account serial and error details. The fields are package-private
 * with no setters, so they are filled by reflection or same-package code. Camel-case getters read
 * them.
 */
package com.brareno.member.api.model;

public class OAuthAuthorizeResult {

	String mode;

	String code;

	String userid;

	String provider;

	String provider_access_token;

	String provider_refresh_token;

	String offline;

	String accountSrl;

	//에러관련
	String error_code;
	String error_message_detail;


	public String getAccountSrl() {
		return accountSrl;
	}

	public String getCode() {
		return code;
	}

	public String getMode() {
		return mode;
	}

	public String getUserid() {
		return userid;
	}

	public String getProvider() {
		return provider;
	}

	public String getProviderAccessToken() {
		return provider_access_token;
	}

	public String getProviderRefreshToken() {
		return provider_refresh_token;
	}

	public String getOffline() {
		return offline;
	}

	public String getErrorCode() {
		return error_code;
	}

	public String getErrorMessageDetail() {
		return error_message_detail;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		return sb.toString();
	}

}
