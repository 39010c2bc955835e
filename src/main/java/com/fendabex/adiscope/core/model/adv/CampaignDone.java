/*
 * Extends an offerwall item with the attend URI, attend and done times, and a validStatus that can
 * be changed after construction.
 */
package com.fendabex.adiscope.core.model.adv;

public class CampaignDone extends OfferwallItem {

    /**
     * A fixed UID keeps serialized instances readable as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 176822443684346660L;

    String attendUri;
    long attendTime;
    long doneTime;
    /**
     * Starts at 3 unless changed through setValidStatus.
     */
    int validStatus = 3;

    public String getAttendUri() {
        return attendUri;
    }

    public long getAttendTime() {
        return attendTime;
    }

    public long getDoneTime() {
        return doneTime;
    }

    public int getValidStatus() {
        return validStatus;
    }

    public void setValidStatus(int validStatus) {
        this.validStatus = validStatus;
    }

    @Override
    public String toString() {
        return "CampaignDone{" +
                "attendUri='" + attendUri + '\'' +
                ", attendTime=" + attendTime +
                ", doneTime=" + doneTime +
                ", valid=" + validStatus +
                "} " + super.toString();
    }
}
