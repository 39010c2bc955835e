/*
 * Tracks when the cached count last changed so callers can tell whether caching progress has
 * stalled.
 */
package com.peldatia.android.bandsdk.cache;

import org.json.JSONObject;

public class DelayedCacheInfo {
    private int cached = -1;
    private int total = 0;
    private long savedTimeMillis = 0;

    public void applyCacheInfo(JSONObject cacheInfo) {
        if (cacheInfo == null) {
            return;
        }

        final int cached = cacheInfo.optInt("cached", 0);
        final int total = cacheInfo.optInt("total", 0);

        // The timestamp moves only on the first apply or when cached differs, and total is updated
        // only then too.
        if (this.cached == -1 || this.cached != cached) {
            this.savedTimeMillis = System.currentTimeMillis();
            this.cached = cached;
            this.total = total;
        }
    }

    public int getCached() {
        return cached;
    }

    public long getSavedTimeMillis() {
        return savedTimeMillis;
    }

    public int getTotal() {
        return total;
    }

    public boolean isDelayed(int second) {
        if (savedTimeMillis == 0) {
            return false;
        }

        // Example: isDelayed(30) is true once more than 30000 ms have passed since the last
        // change; before any apply it is false.
        return System.currentTimeMillis() - savedTimeMillis > second * 1000L;
    }

    public void reset() {
        this.total = 0;
        this.cached = -1;
        savedTimeMillis = 0;
    }
}
