/*
 * Linked OAuth provider details held in package-private fields, read through getters that keep the
 * snake-case names.
 */
package com.brareno.member.api.model;

public class OAuthProviderResult {
	
	String sso_yn;
	String account_srl;
	String provider;
	String provider_client_id;
	String provider_access_token;
	/**
	 * A boxed Boolean, so an absent value stays null rather than false, and callers must check it
	 * before unboxing.
	 */
	Boolean is_able_to_disconnect;

	public String getSso_yn() {
		return sso_yn;
	}

	public String getAccount_srl() {
		return account_srl;
	}

	public String getProvider() {
		return provider;
	}

	public Boolean getIs_able_to_disconnect() {
		return is_able_to_disconnect;
	}

	public String getProvider_client_id() {
		return provider_client_id;
	}

	public String getProvider_access_token() {
		return provider_access_token;
	}
}
