/*
 * Pairs the device owner's contact with a list of friend contacts. Both fields start null and
 * carry Gson @Expose.
 */
package com.brareno.member.api.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class Contacts {
	@Expose()
	public ContactsItemSelf	my		= null;
	@Expose()
	public List<ContactsItem>	friend	= null;
	
	
	@Override
	public String toString() {
		return "Contacts{" +
				"my=" + my +
				", friend=" + friend +
				'}';
	}

}
