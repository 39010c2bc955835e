/*
 * Represents one offerwall campaign: reward, display text, type, network, placement priorities and
 * an optional sponsorship item. It is Serializable with a fixed UID, which subclasses such as
 * CampaignDone inherit. The SponsorshipItem constructor builds an item by copying the
 * sponsorship's fields, while the no-argument constructor leaves every field at its default.
 */
package com.fendabex.adiscope.core.model.adv;

import java.io.Serializable;

public class OfferwallItem implements Serializable {
    /**
     * Pinning the UID keeps previously serialized items readable while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = -961505057330022410L;

    int groupId;
    String iconUrl;
    String packageName;
    long rewardAmount;
    String rewardUnit;
    int rewardCount;
    String title;
    String description;
    String campaignKey;
    String adType;
    String actionDescription;
    String network;
    /**
     * The sponsorship constructor sets this; the no-argument constructor leaves it null.
     */
    SponsorshipItem sponsorshipItem;
    boolean topPlace;
    int topPlacePriority;
    boolean rejoinable;
    int priority;
    String adiscopeTraceId;

    public OfferwallItem() {
    }

    /**
     * Maps the sponsorship onto the shared fields: advertiser name becomes title, payment
     * condition becomes actionDescription, and ad type, reward amount, unit and count, icon URL
     * and trace id are copied. network becomes an empty string, not null, while groupId,
     * packageName, description, campaignKey, topPlace and the priorities keep their defaults. A
     * null argument throws NullPointerException at the getAdType call.
     */
    public OfferwallItem(SponsorshipItem sponsorshipItem) {
        this.sponsorshipItem = sponsorshipItem;
        adType = sponsorshipItem.getAdType();
        title = sponsorshipItem.getAdvertiserName();
        actionDescription = sponsorshipItem.getPaymentCondition();
        rewardAmount = sponsorshipItem.getRewardAmount();
        rewardUnit = sponsorshipItem.getRewardUnit();
        rewardCount = sponsorshipItem.getRewardCount();
        iconUrl = sponsorshipItem.getIconImgUrl();
        adiscopeTraceId = sponsorshipItem.getAdiscopeTraceId();
        network = "";
    }

    public int getGroupId() {
        return groupId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getRewardCount() {
        return rewardCount;
    }

    public long getRewardAmount() {
        return rewardAmount;
    }

    public String getRewardUnit() {
        return rewardUnit;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCampaignKey() {
        return campaignKey;
    }

    public String getAdType() {
        return adType;
    }

    public String getNetwork() {
        return network;
    }

    public String getActionDescription() {
        return actionDescription;
    }

    public SponsorshipItem getSponsorshipItem() {
        return sponsorshipItem;
    }

    public boolean isTopPlace() {
        return topPlace;
    }

    public int getTopPlacePriority() {
        return topPlacePriority;
    }

    public boolean isRejoinable() {
        return rejoinable;
    }

    public int getPriority() {
        return priority;
    }

    public String getAdiscopeTraceId() {
        return adiscopeTraceId;
    }

    /**
     * Prints the nested sponsorshipItem through its own toString, so the output grows with that
     * object.
     */
    @Override
    public String toString() {
        return "OfferwallItem{" +
                "groupId=" + groupId +
                ", iconUrl='" + iconUrl + '\'' +
                ", packageName='" + packageName + '\'' +
                ", rewardAmount=" + rewardAmount +
                ", rewardUnit='" + rewardUnit + '\'' +
                ", rewardCount=" + rewardCount +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", campaignKey='" + campaignKey + '\'' +
                ", adType='" + adType + '\'' +
                ", network='" + network + '\'' +
                ", actionDescription='" + actionDescription + '\'' +
                ", sponsorshipItem=" + sponsorshipItem +
                ", topPlace=" + topPlace +
                ", topPlacePriority=" + topPlacePriority +
                ", rejoinable=" + rejoinable +
                ", priority=" + priority +
                ", adiscopeTraceId=" + adiscopeTraceId +
                '}';
    }
}
