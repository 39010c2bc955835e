/*
 * Three YN flags about a device. The fields are package-private, so same-package code can assign
 * them directly.
 */
package com.brareno.member.api.model;

import com.brareno.network.api.model.YN;

public class DeviceUsed {
	
	YN used 							= null;
	/**
	 * A new instance holds Y here and null in the other two flags. imeiUsed has no setter, so only
	 * direct field access changes it.
	 */
	YN allowAnonymousRegisterYn 		= YN.Y;
	YN imeiUsed 						= null;
	
	public YN getUsed() {
		return used;
	}
	public void setUsed(YN used) {
		this.used = used;
	}
	public YN getAllowAnonymousRegister() {
		return allowAnonymousRegisterYn;
	}
	public void setAllowAnonymousRegisterYn(YN allowAnonymousRegisterYn) {
		this.allowAnonymousRegisterYn = allowAnonymousRegisterYn;
	}

	public YN getImeiUsed() {
		return imeiUsed;
	}
	
	@Override
	public String toString() {
		return "DeviceUsed [used=" + used + ", allowAnonymousRegisterYn="
				+ allowAnonymousRegisterYn + ", imeiUsed=" + imeiUsed + "]";
	}
}
