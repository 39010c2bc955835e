package com.brareno.push.model;

/**
 * A scheduled local push: its id, the absolute time (epoch ms) it is due and the JSON message,
 * stored as Gson.
 */
public class PushSaveData {
    private int pushId;
    /**
     * An absolute epoch time in milliseconds, not a delay; comparing it with the current time
     * tells whether the push is due.
     */
    private long aliveTime;
    private String jsonMessage;

    /**
     * The fields are written and read by Gson, so renaming them breaks stored pushes.
     */
    public PushSaveData(int pushId, long aliveTime, String jsonMessage) {
        this.pushId = pushId;
        this.aliveTime = aliveTime;
        this.jsonMessage = jsonMessage;
    }

    public int getPushId() {
        return pushId;
    }

    public long getAliveTime() {
        return aliveTime;
    }

    public String getJsonMessage() {
        return jsonMessage;
    }
}
