/*
 * Two flags: whether contact-based friends exist and whether existPpFriends holds. Both stay false
 * until set, and toString prints both under the label Friend Check.
 */
package com.brareno.member.api.model;

public class FriendsCheck {
	private boolean	existContactFriends;
	private boolean	existPpFriends;
	
	public boolean isExistContactFriends() {
		return existContactFriends;
	}
	public boolean isExistPpFriends() {
		return existPpFriends;
	}
	public void setExistContactFriends(boolean existContactFriends) {
		this.existContactFriends = existContactFriends;
	}
	public void setExistPpFriends(boolean existPpFriends) {
		this.existPpFriends = existPpFriends;
	}
	
	
	@Override
	public String toString() {
		return "Friend Check[existContactFriends=" + existContactFriends
				+ ", existPpFriends=" + existPpFriends + "]";
	}
	
}
