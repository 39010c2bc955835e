/*
 * Two distinct message codes, 0 and 1, named for initial caching and recaching.
 */
package com.peldatia.android.bandsdk.cache;

public class CacheConstants {
    private CacheConstants() {
    }

    public static final int INIT_CACHE_MESSAGE = 0;
    public static final int RECACHE_MESSAGE = 1;
}
