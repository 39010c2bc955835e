/*
 * Holds the offerwall campaign list, null until setCampaignList is called; toString prints each
 * item through its own toString.
 */
package com.fendabex.adiscope.core.model.adv;

import java.util.List;

public class OfferwallInfo {
    List<OfferwallItem> campaignList;

    public List<OfferwallItem> getCampaignList() {
        return campaignList;
    }

    public void setCampaignList(List<OfferwallItem> campaignList) {
        this.campaignList = campaignList;
    }

    @Override
    public String toString() {
        return "OfferwallInfo{" +
                "campaignList=" + campaignList +
                '}';
    }
}
