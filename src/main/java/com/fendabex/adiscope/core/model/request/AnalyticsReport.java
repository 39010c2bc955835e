package com.fendabex.adiscope.core.model.request;

import java.util.List;

/**
 * One batch of analytics events, sent as the JSON body of the report request.
 */
public class AnalyticsReport {
    /**
     * The fields are private and have no getters, so the field names become the keys of the JSON
     * body.
     */
    private long time;
    private int type;
    private List<AnalyticData> reports;

    public AnalyticsReport() {
    }

    public AnalyticsReport(long time, int type, List<AnalyticData> reports) {
        this.time = time;
        this.type = type;
        // The caller's list is kept itself, so later changes to it show in the report.
        this.reports = reports;
    }

    @Override
    public String toString() {
        return "AnalyticsReport{" +
                "time=" + time +
                ", type=" + type +
                ", reports=" + reports +
                '}';
    }
}
