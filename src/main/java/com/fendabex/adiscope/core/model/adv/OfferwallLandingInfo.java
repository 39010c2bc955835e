/*
 * Carries the result of landing on an offerwall campaign: code, result flag and message, plus an
 * action URL, a campaign-remove flag and a refreshed campaign item. Its error codes have the same
 * values as CompleteOffer's.
 */
package com.fendabex.adiscope.core.model.adv;

public class OfferwallLandingInfo {
    public static final int ERR_DUPLICATE_TRANSACTION = 3100;
    public static final int ERR_CAMPAIGN_END = 6100;
    public static final int ERR_NOT_ATTEND = 4100;

    int code;
    boolean result;
    String message;

    String actionUrl;
    boolean campaignRemove;
    /**
     * A full OfferwallItem, null unless assigned; toString prints it whole.
     */
    OfferwallItem refreshCampaign;

    public int getCode() {
        return code;
    }

    public boolean isResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public boolean isCampaignRemove() {
        return campaignRemove;
    }

    public OfferwallItem getRefreshCampaign() {
        return refreshCampaign;
    }

    @Override
    public String toString() {
        return "OfferwallLandingInfo{" +
                "code=" + code +
                ", result=" + result +
                ", message='" + message + '\'' +
                ", actionUrl='" + actionUrl + '\'' +
                ", campaignRemove=" + campaignRemove +
                ", refreshCampaign=" + refreshCampaign +
                '}';
    }
}
