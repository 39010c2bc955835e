/*
 * Carries one analytics event: a timestamp, an event name and a JSON parameter object. It has no
 * getters or setters, so toString is the only way its values leave the object.
 */
package com.fendabex.adiscope.core.model.request;

import org.json.JSONObject;

public class AnalyticData{
    private long time;
    private String event;
    private JSONObject params;

    public AnalyticData(){}

    public AnalyticData(long time, String event, JSONObject params) {
        this.time = time;
        this.event = event;
        this.params = params;
    }

    @Override
    public String toString() {
        return "AnalyticData{" +
                "time=" + time +
                ", event='" + event + '\'' +
                ", params=" + params +
                '}';
    }
}
