/*
 * Contact entry for the device owner that adds an exposed country ISO code to ContactsItem.
 */
package com.brareno.member.api.model;

import com.google.gson.annotations.Expose;

public class ContactsItemSelf extends ContactsItem {

	@Expose()
	public String	countryIso;

	
	/**
	 * Passes the four shared values up to ContactsItem and sets only countryIso here. This
	 * constructor never sets email, which toString also prints.
	 */
	public ContactsItemSelf(String countryIso, String contactId, String number, String firstName,
			String lastName) {
		super(contactId, number, firstName, lastName);
		this.countryIso = countryIso;
	}


	@Override
	public String toString() {
		return "ContactsItemSelf{" +
				"contactId=" + contactId +
				", countryIso='" + countryIso + '\'' +
				", number='" + number + '\'' +
				", firstName='" + firstName + '\'' +
				", lastName='" + lastName + '\'' +
				", email='" + email + '\'' +
				'}';
	}
}
