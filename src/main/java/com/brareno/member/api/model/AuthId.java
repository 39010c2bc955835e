/*
 * Serializable record of one linked account: an account serial, an sns code and an id string. It
 * declares no serialVersionUID, so Java derives one from the class shape, and changing its fields
 * changes that id.
 */
package com.brareno.member.api.model;

import java.io.Serializable;

public class AuthId implements Serializable{
	private long	accountSrl;
	private String	snsCd;
	private String	pmangId;

	public long getAccountSrl() {
		return accountSrl;
	}
	public void setAccountSrl(long accountSrl) {
		this.accountSrl = accountSrl;
	}
	public String getSnsCd() {
		return snsCd;
	}
	public void setSnsCd(String snsCd) {
		this.snsCd = snsCd;
	}
	public String getPmangId() {
		return pmangId;
	}
	public void setPmangId(String pmangId) {
		this.pmangId = pmangId;
	}
	
}
