/*
 * Serializable authentication status: whether adult auth is required, a ci status, a token, an
 * id-limit flag with its count, and a list of AuthId entries.
 */
package com.brareno.member.api.model;

import java.io.Serializable;
import java.util.List;

public class AuthInfo implements Serializable{
	/**
	 * A fixed version id keeps serialized data readable across compatible field changes. The
	 * AuthId elements in pmangids are Serializable too.
	 */
	private static final long serialVersionUID = 5309364721203210844L;
	private boolean		requireAdultAuth;
	private String		ciStatus;
	private String		token;
	private boolean		pmangidLimit;
	private int			limitCount;
	private List<AuthId>pmangids;
	
	public boolean isRequireAdultAuth() {
		return requireAdultAuth;
	}
	public void setRequireAdultAuth(boolean requireAdultAuth) {
		this.requireAdultAuth = requireAdultAuth;
	}
	public String getCiStatus() {
		return ciStatus;
	}
	public void setCiStatus(String ciStatus) {
		this.ciStatus = ciStatus;
	}
	public boolean isPmangidLimit() {
		return pmangidLimit;
	}
	public void setPmangidLimit(boolean pmangidLimit) {
		this.pmangidLimit = pmangidLimit;
	}
	public List<AuthId> getPmangids() {
		return pmangids;
	}
	public void setPmangids(List<AuthId> pmangids) {
		this.pmangids = pmangids;
	}
	public int getLimitCount() {
		return limitCount;
	}
	public void setLimitCount(int limitCount) {
		this.limitCount = limitCount;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	/**
	 * Static accessor for the version constant, not a property of any instance.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}	
}
