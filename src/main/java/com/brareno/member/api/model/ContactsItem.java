package com.brareno.member.api.model;

import com.google.gson.annotations.Expose;

/**
 * One address-book entry of the contact upload. contactId is the provider's row id, used only to
 * join the number rows with the name and email rows.
 */
public class ContactsItem {
	@Expose()
	public int		contactId;
	@Expose()
	public String	number;
	@Expose()
	public String	firstName;
	@Expose()
	public String	lastName;
	@Expose()
	public String	email;

	public ContactsItem() {
	}

	/**
	 * Used by ContactsItemSelf, whose only caller passes the device's own number first and empty
	 * strings after it; so the first value is the number, and contactId stays 0.
	 */
	public ContactsItem(String number, String firstName, String lastName, String email) {
		this.number = number;
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
	}

	@Override
	public String toString() {
		return "ContactsItem{" +
				"contactId=" + contactId +
				", number='" + number + '\'' +
				", firstName='" + firstName + '\'' +
				", lastName='" + lastName + '\'' +
				", email='" + email + '\'' +
				'}';
	}
}
