/*
 * Holds two lists of CampaignDone entries, one for attended offerwall campaigns and one for
 * finished ones; it is the type ApiService.getUserHistory returns.
 */
package com.fendabex.adiscope.core.model.adv;

import java.util.List;

public class UserHistory {
    List<CampaignDone> attendOfferwallList;
    List<CampaignDone> doneOfferwallList;

    public List<CampaignDone> getAttendOfferwallList() {
        return attendOfferwallList;
    }

    public List<CampaignDone> getDoneOfferwallList() {
        return doneOfferwallList;
    }

    public void setAttendOfferwallList(List<CampaignDone> attendOfferwallList) {
        // Stores the caller's list reference as it is, so later changes to that list show through
        // the getter; null is accepted.
        this.attendOfferwallList = attendOfferwallList;
    }

    public void setDoneOfferwallList(List<CampaignDone> doneOfferwallList) {
        this.doneOfferwallList = doneOfferwallList;
    }

    @Override
    public String toString() {
        return "UserHistory{" +
                "attendOfferwallList=" + attendOfferwallList +
                ", doneOfferwallList=" + doneOfferwallList +
                '}';
    }
}
