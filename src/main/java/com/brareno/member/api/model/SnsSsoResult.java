/*
 * Holds the outcome of a sign-in through an SNS provider: the provider, an account key, the
 * provider's access token, whether the account may be disconnected, and an ssoYn value. Fields are
 * filled one by one through setters, and setAccoutSrl and getAccoutSrl are the accessors of
 * accountSrl.
 */
package com.brareno.member.api.model;

import com.brareno.network.api.model.YN;

public class SnsSsoResult {

    private String provider;
    private String accountSrl;
    private String providerAccessToken;
    /**
     * Primitive, so it reads false until set.
     */
    private boolean isAbleToDisconnect;
    private YN ssoYn;

    public void setSsoYn(YN ssoYn) {
        this.ssoYn = ssoYn;
    }

    public YN getSsoYn() {
        return this.ssoYn;
    }

    public void setIsAbleToDisconnect(boolean isAbleToDisconnect) {
        this.isAbleToDisconnect = isAbleToDisconnect;
    }

    public boolean getIsAbleToDisconnect() {
        return this.isAbleToDisconnect;
    }

    public void setAccoutSrl(String accountSrl) {
        this.accountSrl = accountSrl;
    }

    public String getAccoutSrl() {
        return this.accountSrl;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getProvider() {
        return provider;
    }

    public void setProviderAccessToken(String providerAccessToken) {
        this.providerAccessToken = providerAccessToken;
    }

    public String getProviderAccessToken() {
        return providerAccessToken;
    }

    /**
     * Prints only the account key, provider and access token; the disconnect flag and ssoYn are
     * left out.
     */
    @Override
    public String toString() {
        return "SnsSsoResult [accountSrl=" + accountSrl + ", provider=" + provider + ", providerAccessToken="
            + providerAccessToken + "]";
    }
}
