package com.brareno.member.api.model;

import java.io.Serializable;

/**
 * The member fields shown everywhere: number, nickname and profile image.
 */
public class BasicMember implements Serializable {
    private long memberId;
    private String nickname;
    private String profileImgUrl;

    public long getMemberId() {
        return memberId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getProfileImgUrl() {
        return profileImgUrl;
    }

    public void setProfileImgUrl(String profileImgUrl) {
        this.profileImgUrl = profileImgUrl;
    }
}
