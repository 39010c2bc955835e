/*
 * Serializable result handed to the game: either a logout marker or the access token, newbie flag
 * and member fields copied from a LoginResult. Values are set only in the constructors and read
 * through getters.
 */
package com.brareno.member.model;

import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.member.api.model.Member;
import com.brareno.network.api.model.YN;

import java.io.Serializable;

/**
 * Account result handed to the game: the logged-in member after a login or merge, or
 * logout = true once the member logged out or deleted the guest account.
 */
public class PPAccount implements Serializable {
    private boolean logout;
    private long memberId;
    private String nickname;
    private String profileImgUrl;
    private boolean anonymous;
    private boolean newbie;
    private String accessToken;

    public PPAccount(boolean logout) {
        this.logout = logout;
    }

    /**
     * loginResult must not be null. Without a member, the member fields stay 0, null or false, and
     * anonymous is true only for YN.Y.
     */
    public PPAccount(LoginResult loginResult) {
        // Starts with logout false, so the object describes a login.
        this(false);
        accessToken = loginResult.getAccessToken();
        newbie = loginResult.isNewbie();

        Member member = loginResult.getMember();
        if (member != null) {
            memberId = member.getMemberId();
            nickname = member.getNickname();
            profileImgUrl = member.getProfileImgUrl();
            anonymous = member.getAnonymousYn() == YN.Y;
        }
    }

    public boolean isLogout() {
        return logout;
    }

    public long getMemberId() {
        return memberId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfileImgUrl() {
        return profileImgUrl;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public boolean isNewbie() {
        return newbie;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
