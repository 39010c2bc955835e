/*
 * Serializable holder for the login reply, with private fields and matching accessors. It carries
 * the access token, the member, adult-verification flags, per-SNS registration info, joined apps,
 * version and transaction data, details of the current app, contact and person-certification
 * sub-objects, and assorted yes/no flags. It has no logic of its own: values go in through setters
 * or field-level population and come out unchanged through getters.
 */
package com.brareno.auth.request.api.model;

import com.brareno.app.request.api.model.App;
import com.brareno.member.api.model.Member;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class LoginResult implements Serializable {
    /**
     * Plain string, returned as stored; null until set.
     */
    private String accessToken;
    // 로그인한 회원 정보
    private Member member;
    // 성인인증을 받아야하는지 여부
    private boolean requireAdultAuth;
    // 연령제한을 받는 앱에서, 성인인증 유효기간이 지났을경우,
    // true 가 내려오고, 이 경우 다시 성인인증을 받아야함
    private boolean expireAdultAuth;

    /**
     * Free-form extra data kept as a wrapped JSON object rather than typed fields, so readers must
     * know the keys they look up.
     */
    private JsonObjectWrapper extraInfos;
    // sns 별 가입 정보
    private Map<String, SnsRegInfo> snsInfos;

    // 가입 정보가 변경된 경우 true 로 설정되어 내려옵니다.
    private boolean changedRegister;

    //사용자가 가입한 앱 리스트
    private List<App> apps;
    //해당 앱의 타겟 개별 마켓 이모티콘
    private Map<String, Object> emoticons;

    //해당 os 의 현재 최신 버전
    private BigDecimal currentVersion;

    //트랜젝션 정보
    private Map<String, Object> transactionInfos;

    // 로그인된 앱의 정보
    private String currentAppTitle;   // 접속한 앱 이름
    /**
     * Like the other String fields, null until set, and printed by toString inside single quotes.
     */
    private String currentAppPublisher;      // 앱 퍼블리셔
    /**
     * Held as a String, not a boolean, so callers compare text values and must allow for null.
     */
    private String currentAppExternLogin;

    /**
     * The boolean flags here and below are primitives, so they read false unless a value is set;
     * an absent value and an explicit false look the same.
     */
    private boolean contactRequirePhoneAuth;

    private boolean contactRequireImport;
    private boolean contactFriendMapping;
    private boolean contactRequirePhoneAuthConfirm; // 연락처 인증 확인 화면 필요 여부

    /**
     * Nested object that stays null when the reply carries none, so callers must null-check before
     * reading into it.
     */
    private Contact contact;
    /**
     * Nested person-certification state; see PersonCert. It is null when not set, separate from
     * its own field defaults.
     */
    private PersonCert personCert;

    /**
     * Primitive flag like the others, false by default.
     */
    private boolean externUnregister;
    private boolean requireProfileUpdate; // 프로파일 업데이트 필요 여부

    /**
     * Unlike the other fields, this one has no setter, so outside code can read it but not assign
     * it through a method.
     */
    private boolean newbie; // 신규 가입 여부

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public Member getMember() {
        return member;
    }

    public void setMember(Member member) {
        this.member = member;
    }

    public boolean isRequireAdultAuth() {
        return requireAdultAuth;
    }

    public void setRequireAdultAuth(boolean requireAdultAuth) {
        this.requireAdultAuth = requireAdultAuth;
    }

    public boolean isExpireAdultAuth() {
        return expireAdultAuth;
    }

    public void setExpireAdultAuth(boolean expireAdultAuth) {
        this.expireAdultAuth = expireAdultAuth;
    }

    public JsonObjectWrapper getExtraInfos() {
        return extraInfos;
    }

    public void setExtraInfos(JsonObjectWrapper extraInfos) {
        this.extraInfos = extraInfos;
    }

    /**
     * Returns the stored map reference itself, so changes made through it show up in this object.
     */
    public Map<String, SnsRegInfo> getSnsInfos() {
        return snsInfos;
    }

    public void setSnsInfos(Map<String, SnsRegInfo> snsInfos) {
        this.snsInfos = snsInfos;
    }

    public boolean isChangedRegister() {
        return changedRegister;
    }

    public void setChangedRegister(boolean changedRegister) {
        this.changedRegister = changedRegister;
    }

    public List<App> getApps() {
        return apps;
    }

    public void setApps(List<App> apps) {
        this.apps = apps;
    }

    public Map<String, Object> getEmoticons() {
        return emoticons;
    }

    public void setEmoticons(Map<String, Object> emoticons) {
        this.emoticons = emoticons;
    }

    /**
     * BigDecimal keeps the exact decimal value, so 1.10 and 1.1 are equal by compareTo but not by
     * equals, because their scales differ; use compareTo for version checks.
     */
    public BigDecimal getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(BigDecimal currentVersion) {
        this.currentVersion = currentVersion;
    }

    /**
     * Untyped map: values come back as Object and must be cast by the reader.
     */
    public Map<String, Object> getTransactionInfos() {
        return transactionInfos;
    }

    public void setTransactionInfos(Map<String, Object> transactionInfos) {
        this.transactionInfos = transactionInfos;
    }

    public String getCurrentAppTitle() {
        return currentAppTitle;
    }

    public void setCurrentAppTitle(String currentAppTitle) {
        this.currentAppTitle = currentAppTitle;
    }

    public String getCurrentAppPublisher() {
        return currentAppPublisher;
    }

    public void setCurrentAppPublisher(String currentAppPublisher) {
        this.currentAppPublisher = currentAppPublisher;
    }

    public String getCurrentAppExternLogin() {
        return currentAppExternLogin;
    }

    public void setCurrentAppExternLogin(String currentAppExternLogin) {
        this.currentAppExternLogin = currentAppExternLogin;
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

    public PersonCert getPersonCert() {
        return personCert;
    }

    public void setPersonCert(PersonCert personCert) {
        this.personCert = personCert;
    }

    public boolean isExternUnregister() {
        return externUnregister;
    }

    public void setExternUnregister(boolean externUnregister) {
        this.externUnregister = externUnregister;
    }

    public boolean isRequireProfileUpdate() {
        return requireProfileUpdate;
    }

    public void setRequireProfileUpdate(boolean requireProfileUpdate) {
        this.requireProfileUpdate = requireProfileUpdate;
    }

    public boolean isNewbie() {
        return newbie;
    }

    /**
     * Prints every field except newbie. Nested objects use their own toString and null fields
     * print as "null".
     */
    @Override
    public String toString() {
        return "LoginResult{" +
                "accessToken='" + accessToken + '\'' +
                ", member=" + member +
                ", requireAdultAuth=" + requireAdultAuth +
                ", expireAdultAuth=" + expireAdultAuth +
                ", extraInfos=" + extraInfos +
                ", snsInfos=" + snsInfos +
                ", changedRegister=" + changedRegister +
                ", apps=" + apps +
                ", emoticons=" + emoticons +
                ", currentVersion=" + currentVersion +
                ", transactionInfos=" + transactionInfos +
                ", currentAppTitle='" + currentAppTitle + '\'' +
                ", currentAppPublisher='" + currentAppPublisher + '\'' +
                ", currentAppExternLogin='" + currentAppExternLogin + '\'' +
                ", contactRequirePhoneAuth=" + contactRequirePhoneAuth +
                ", contactRequireImport=" + contactRequireImport +
                ", contactFriendMapping=" + contactFriendMapping +
                ", contactRequirePhoneAuthConfirm=" + contactRequirePhoneAuthConfirm +
                ", contact=" + contact +
                ", personCert=" + personCert +
                ", externUnregister=" + externUnregister +
                ", requireProfileUpdate=" + requireProfileUpdate +
                '}';
    }
}
