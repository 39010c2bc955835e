/*
 * Holds one sponsorship offer as a serializable value: its identifiers, landing and image URLs,
 * display texts, reward figures and display flags. The fields are package-private and have
 * getters, and adType is the only one with a setter, so outside this package every other value is
 * read-only.
 */
package com.fendabex.adiscope.core.model.adv;

import java.io.Serializable;

public class SponsorshipItem implements Serializable{
    /**
     * Java serialization checks this fixed stream version on read, so instances written earlier
     * still load after compatible field changes; changing the number makes those older streams
     * fail with InvalidClassException.
     */
    private static final long serialVersionUID = 6579639721416358354L;
    /**
     * itemId and creativesId form a pair: ApiService.validateSponsorshipItem takes both as the two
     * path values of its request.
     */
    int itemId;
    int creativesId;
    String landingUrl;
    String attendInstruction;
    String paymentCondition;
    String mainImgUrl;
    String attention;
    String eventDetail;
    String iconImgUrl;
    String advertiserName;
    long rewardAmount;
    String rewardUnit;
    int rewardCount;
    String adType;
    boolean reAttendAvailable;
    boolean hideBigBanner;
    int priority;
    String prefixReward;
    /**
     * ApiService.submitInquiry has a parameter of the same name, so an inquiry about this item can
     * carry this trace id.
     */
    String adiscopeTraceId;
    String rewardText;

    public int getItemId() {
        return itemId;
    }

    public int getCreativesId() {
        return creativesId;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public String getAttendInstruction() {
        return attendInstruction;
    }

    public String getPaymentCondition() {
        return paymentCondition;
    }

    public String getMainImgUrl() {
        return mainImgUrl;
    }

    public String getAttention() {
        return attention;
    }

    public String getEventDetail() {
        return eventDetail;
    }

    public String getIconImgUrl() {
        return iconImgUrl;
    }

    public String getAdvertiserName() {
        return advertiserName;
    }

    public long getRewardAmount() {
        return rewardAmount;
    }

    public String getRewardUnit() {
        return rewardUnit;
    }

    public int getRewardCount() {
        return rewardCount;
    }

    public String getAdType() {
        return adType;
    }

    /**
     * This is the only mutator, so adType is the only field that code outside this package can
     * change once the item is filled.
     */
    public void setAdType(String adType) {
        this.adType = adType;
    }

    public boolean isReAttendAvailable() {
        return reAttendAvailable;
    }

    public boolean isHideBigBanner() {
        return hideBigBanner;
    }

    public int getPriority() {
        return priority;
    }

    public String getPrefixReward() {
        return prefixReward;
    }

    public String getRewardText() {
        return rewardText;
    }

    public String getAdiscopeTraceId() {
        return adiscopeTraceId;
    }

    @Override
    public String toString() {
        // Prints every field, URLs and texts included, with string values in single quotes; a null
        // string prints as null, not as empty quotes.
        return "SponsorshipItem{" +
                "itemId=" + itemId +
                ", creativesId=" + creativesId +
                ", landingUrl='" + landingUrl + '\'' +
                ", attendInstruction='" + attendInstruction + '\'' +
                ", paymentCondition='" + paymentCondition + '\'' +
                ", mainImgUrl='" + mainImgUrl + '\'' +
                ", attention='" + attention + '\'' +
                ", eventDetail='" + eventDetail + '\'' +
                ", iconImgUrl='" + iconImgUrl + '\'' +
                ", advertiserName='" + advertiserName + '\'' +
                ", rewardAmount=" + rewardAmount +
                ", rewardUnit='" + rewardUnit + '\'' +
                ", rewardCount=" + rewardCount +
                ", adType='" + adType + '\'' +
                ", reAttendAvailable=" + reAttendAvailable +
                ", hideBigBanner=" + hideBigBanner +
                ", priority=" + priority +
                ", prefixReward='" + prefixReward + '\'' +
                ", adiscopeTraceId='" + adiscopeTraceId + '\'' +
                ", rewardText='" + rewardText + '\'' +
                '}';
    }
}
