package com.brareno.badge.model;

/**
 * A scheduled badge count and the absolute time (epoch ms) it is due, stored as Gson.
 */
public class BadgeSaveData {
    private int count;
    /**
     * An absolute time in epoch milliseconds, not the delay it was scheduled with.
     */
    private long aliveTime;

    public BadgeSaveData(int count, long aliveTime) {
        this.count = count;
        this.aliveTime = aliveTime;
    }

    public int getCount() {
        return count;
    }

    public long getAliveTime() {
        return aliveTime;
    }
}
