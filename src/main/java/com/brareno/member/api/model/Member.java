/*
 * Serializable model of a member's profile that adds many fields to BasicMember, each with a
 * getter and setter. extraInfos is a Gson JsonObject, which does not implement Serializable, so
 * writeObject and readObject replace default serialization for it. The default fields are written
 * with extraInfos set aside, then that tree follows as a JSON string. Reading reverses the same
 * order.
 */
package com.brareno.member.api.model;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brareno.auth.request.api.model.Contact;
import com.brareno.network.api.model.YN;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.util.Date;
import java.util.Map;

public class Member extends BasicMember implements Serializable{
	private String	email;
	private YN		isEmailAuth;
	private int		recentAppId;
	private Date	lastMsgDt;
	private YN		adultAuthYn;
	private String	recentAppTitle;
	private Date	recentLoginDt;
	private Date	adultAuthDt;
	private String	feeling;
	/**
	 * Free-form JSON kept as a Gson tree. It passes through Java serialization only as its string
	 * form, written after the default fields.
	 */
	private JsonObject	extraInfos;
	private YN		anonymousYn;
	private String	friendAcceptCd;
	
	private Map<String, Object>	options;
	private String				regPath;
	
	private Date				crtDt;
	private Date				updDt;
	private String				statusCd;
	
	private YN					newMsgYn;
	
	private boolean contactRequirePhoneAuth;
	private boolean contactRequireImport;
	private boolean contactFriendMapping;
	private boolean contactRequirePhoneAuthConfirm;
	private Contact contact;
	private String pmangUsn;
	private String ci;
	private String snsUserSrl;
	
	private boolean	sanction;
	
	private String profileImgUrlRaw;

	
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public YN getIsEmailAuth() {
		return isEmailAuth;
	}

	public void setIsEmailAuth(YN isEmailAuth) {
		this.isEmailAuth = isEmailAuth;
	}

	public int getRecentAppId() {
		return recentAppId;
	}

	public void setRecentAppId(int recentAppId) {
		this.recentAppId = recentAppId;
	}

	public Date getLastMsgDt() {
		return lastMsgDt;
	}

	public void setLastMsgDt(Date lastMsgDt) {
		this.lastMsgDt = lastMsgDt;
	}

	public YN getAdultAuthYn() {
		return adultAuthYn;
	}

	public void setAdultAuthYn(YN adultAuthYn) {
		this.adultAuthYn = adultAuthYn;
	}

	public String getRecentAppTitle() {
		return recentAppTitle;
	}

	public void setRecentAppTitle(String recentAppTitle) {
		this.recentAppTitle = recentAppTitle;
	}

	public Date getRecentLoginDt() {
		return recentLoginDt;
	}

	public void setRecentLoginDt(Date recentLoginDt) {
		this.recentLoginDt = recentLoginDt;
	}

	public Date getAdultAuthDt() {
		return adultAuthDt;
	}

	public void setAdultAuthDt(Date adultAuthDt) {
		this.adultAuthDt = adultAuthDt;
	}

	public String getFeeling() {
		return feeling;
	}

	public void setFeeling(String feeling) {
		this.feeling = feeling;
	}

	public JsonObject getExtraInfos() {
		return extraInfos;
	}

	public void setExtraInfos(JsonObject extraInfos) {
		this.extraInfos = extraInfos;
	}

	public YN getAnonymousYn() {
		return anonymousYn;
	}

	public void setAnonymousYn(YN anonymousYn) {
		this.anonymousYn = anonymousYn;
	}

	public String getFriendAcceptCd() {
		return friendAcceptCd;
	}

	public void setFriendAcceptCd(String friendAcceptCd) {
		this.friendAcceptCd = friendAcceptCd;
	}

	public Map<String, Object> getOptions() {
		return options;
	}

	public void setOptions(Map<String, Object> options) {
		this.options = options;
	}

	public String getRegPath() {
		return regPath;
	}

	public void setRegPath(String regPath) {
		this.regPath = regPath;
	}

	public Date getCrtDt() {
		return crtDt;
	}

	public void setCrtDt(Date crtDt) {
		this.crtDt = crtDt;
	}

	public Date getUpdDt() {
		return updDt;
	}

	public void setUpdDt(Date updDt) {
		this.updDt = updDt;
	}

	public String getStatusCd() {
		return statusCd;
	}

	public void setStatusCd(String statusCd) {
		this.statusCd = statusCd;
	}

	public YN getNewMsgYn() {
		return newMsgYn;
	}

	public void setNewMsgYn(YN newMsgYn) {
		this.newMsgYn = newMsgYn;
	}

	public boolean isContactRequirePhoneAuth() {
		return contactRequirePhoneAuth;
	}

	public void setContactRequirePhoneAuth(boolean contactRequirePhoneAuth) {
		this.contactRequirePhoneAuth = contactRequirePhoneAuth;
	}

	public boolean isContactRequireImport() {
		return contactRequireImport;
	}

	public void setContactRequireImport(boolean contactRequireImport) {
		this.contactRequireImport = contactRequireImport;
	}

	public boolean isContactFriendMapping() {
		return contactFriendMapping;
	}

	public void setContactFriendMapping(boolean contactFriendMapping) {
		this.contactFriendMapping = contactFriendMapping;
	}
	
	public boolean isContactRequirePhoneAuthConfirm() {
		return contactRequirePhoneAuthConfirm;
	}

	public void setContactRequirePhoneAuthConfirm(boolean contactRequirePhoneAuthConfirm) {
		this.contactRequirePhoneAuthConfirm = contactRequirePhoneAuthConfirm;
	}

	public Contact getContact() {
		return contact;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	public String getPmangUsn() {
		return pmangUsn;
	}

	public void setPmangUsn(String pmangUsn) {
		this.pmangUsn = pmangUsn;
	}

	public String getCi() {
		return ci;
	}

	public void setCi(String ci) {
		this.ci = ci;
	}

	public String getSnsUserSrl() {
		return snsUserSrl;
	}

	public void setSnsUserSrl(String snsUserSrl) {
		this.snsUserSrl = snsUserSrl;
	}
	

	public boolean isSanction() {
		return sanction;
	}

	public void setSanction(boolean sanction) {
		this.sanction = sanction;
	}
	

	public String getProfileImgUrlRaw() {
		return profileImgUrlRaw;
	}

	public void setProfileImgUrlRaw(String profileImgUrlRaw) {
		this.profileImgUrlRaw = profileImgUrlRaw;
	}

	/**
	 * Java serialization calls this hook through ObjectOutputStream. The order of its steps must
	 * match readObject exactly.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		JsonObject extra = extraInfos;
		// Nulling the field keeps defaultWriteObject from reaching the JsonObject, which would
		// throw NotSerializableException. While that call runs, this instance's extraInfos reads
		// as null.
		extraInfos = null;
		try {
			out.defaultWriteObject();
		} finally {
			// Restoring in finally puts the original tree back even if defaultWriteObject throws,
			// so the live object keeps its extra data.
			extraInfos = extra;
		}
		// The saved tree is written as its JSON text, or as a null reference when there was none.
		// For example, a tree holding a=1 becomes the string {"a":1}.
		out.writeObject(extra == null ? null : extra.toString());
	}

	/**
	 * Reads the default fields first and then the trailing JSON string, mirroring writeObject.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		String extra;
		try {
			// The cast expects the String that writeObject wrote. A written null comes back as
			// null.
			extra = (String) in.readObject();
		} catch (OptionalDataException e) {
			extra = null;
		}
		// Parses the text back into a new JsonObject. Since writeObject only writes JsonObject
		// text, the parse yields an object, and a null string leaves extraInfos null.
		extraInfos = extra == null ? null : new JsonParser().parse(extra).getAsJsonObject();
	}

	/**
	 * Prints only the fields declared in this class. BasicMember's fields are not included.
	 */
	@Override
	public String toString() {
		return "Member{" +
				"email='" + email + '\'' +
				", isEmailAuth=" + isEmailAuth +
				", recentAppId=" + recentAppId +
				", lastMsgDt=" + lastMsgDt +
				", adultAuthYn=" + adultAuthYn +
				", recentAppTitle='" + recentAppTitle + '\'' +
				", recentLoginDt=" + recentLoginDt +
				", adultAuthDt=" + adultAuthDt +
				", feeling='" + feeling + '\'' +
				", extraInfos=" + extraInfos +
				", anonymousYn=" + anonymousYn +
				", friendAcceptCd='" + friendAcceptCd + '\'' +
				", options=" + options +
				", regPath='" + regPath + '\'' +
				", crtDt=" + crtDt +
				", updDt=" + updDt +
				", statusCd='" + statusCd + '\'' +
				", newMsgYn=" + newMsgYn +
				", contactRequirePhoneAuth=" + contactRequirePhoneAuth +
				", contactRequireImport=" + contactRequireImport +
				", contactFriendMapping=" + contactFriendMapping +
				", contactRequirePhoneAuthConfirm=" + contactRequirePhoneAuthConfirm +
				", contact=" + contact +
				", pmangUsn=" + pmangUsn +
				", ci='" + ci + '\'' +
				", snsUserSrl='" + snsUserSrl + '\'' +
				", sanction=" + sanction +
				", profileImgUrlRaw='" + profileImgUrlRaw + '\'' +
				'}';
	}
}
