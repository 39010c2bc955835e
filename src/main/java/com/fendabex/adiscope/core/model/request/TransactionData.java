/*
 * Holds one event (time, name and JSON params) together with a retry counter that callers raise
 * with increaseRetryCount; getSafeString reads a string parameter without throwing JSONException.
 */
package com.fendabex.adiscope.core.model.request;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionData {
    private int retryCount;
    private long time;
    private String event;
    private JSONObject params;

    public TransactionData() {}

    public TransactionData(long time, String event, JSONObject params) {

        // A new transaction starts at zero retries; the no-arg constructor leaves every field at
        // its default, so params is null.
        this.retryCount = 0;
        this.time = time;
        this.event = event;
        this.params = params;
    }

    public void increaseRetryCount() {
        ++retryCount;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public long getTime() {
        return time;
    }

    public String getEvent() {
        return event;
    }

    public JSONObject getParams() {
        return params;
    }

    public String getSafeString(String key) {
        try {
            // A missing key makes org.json throw JSONException, which this method turns into an
            // empty string; any other exception still propagates.
            return params.getString(key);
        } catch (JSONException e) {
            return "";
        }
    }

    @Override
    public String toString() {
        return "TransactionData{" +
                "retryCount=" + retryCount +
                ", time=" + time +
                ", event='" + event + '\'' +
                ", params=" + params +
                '}';
    }
}
