/*
 * Mutable holder for one member's whole profile: the member id, nickname, profile image URL,
 * gender, and an area given as a district and a county, each as a numeric key plus a display name,
 * with YN values paired to the nickname and to the image. Each field is read and written only
 * through its own getter and setter, and nothing checks that a key matches its name or that the
 * values agree.
 */
package com.brareno.member.api.model;

import com.brareno.network.api.model.YN;

public class ProfileAll {

    /**
     * The long keys default to 0 when never set, so a 0 here can't be told apart from an unset
     * value.
     */
    private long memberId;
    private String nickname;
    private YN defaultNicknameYn;
    private String profileImgUrl;
    private YN defaultImgYn;
    private String gender;
    private long districtSrl;
    private String districtName;
    private long countySrl;
    private String countyName;

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public YN getDefaultNicknameYn() {
        return defaultNicknameYn;
    }

    public void setDefaultNicknameYn(YN defaultNicknameYn) {
        this.defaultNicknameYn = defaultNicknameYn;
    }

    public String getProfileImgUrl() {
        return profileImgUrl;
    }

    public void setProfileImgUrl(String profileImgUrl) {
        this.profileImgUrl = profileImgUrl;
    }

    public YN getDefaultImgYn() {
        return defaultImgYn;
    }

    public void setDefaultImgYn(YN defaultImgYn) {
        this.defaultImgYn = defaultImgYn;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public long getDistrictSrl() {
        return districtSrl;
    }

    public void setDistrictSrl(long districtSrl) {
        this.districtSrl = districtSrl;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public long getCountySrl() {
        return countySrl;
    }

    public void setCountySrl(long countySrl) {
        this.countySrl = countySrl;
    }

    public String getCountyName() {
        return countyName;
    }

    public void setCountyName(String countyName) {
        this.countyName = countyName;
    }

    /**
     * Prints all ten fields in declaration order; an unset String shows as null.
     */
    @Override
    public String toString() {
        return "ProfileAll [memberId=" + memberId + ", nickname=" + nickname + ", defaultNicknameYn="
            + defaultNicknameYn + ", profileImgUrl=" + profileImgUrl + ", defaultImgYn=" + defaultImgYn
            + ", gender=" + gender + ", districtSrl=" + districtSrl + ", districtName=" + districtName
            + ", countySrl=" + countySrl + ", countyName=" + countyName + "]";
    }

}
