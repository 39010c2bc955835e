// Stand-in for the Mintegral SDK's campaign (not served by any registry): the id, frequency caps and
// unit that the frequency record is made from.
package com.mintegral.msdk.base.entity;

public class CampaignEx {
    private final String id;
    private final int fca;
    private final int fcb;
    private final String unitId;

    public CampaignEx(String id, int fca, int fcb, String unitId) {
        this.id = id;
        this.fca = fca;
        this.fcb = fcb;
        this.unitId = unitId;
    }

    public String getId() {
        return id;
    }

    public int getFca() {
        return fca;
    }

    public int getFcb() {
        return fcb;
    }

    public String getCampaignUnitId() {
        return unitId;
    }
}
