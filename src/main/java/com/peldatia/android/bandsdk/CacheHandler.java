/*
 * Lets a cache component take message codes, such as the 1 sent after token renewal, and report
 * progress.
 */
package com.peldatia.android.bandsdk;

import org.json.JSONObject;

/**
 * 캐시 시작을 위한 핸들러
 */
public interface CacheHandler {
    void postMessage(int what);
    boolean isInitCacheComplete();
    boolean isAllBandCached();
    boolean isBandCacheComplete();
    JSONObject getCacheInfo();
}
