package com.fendabex.adiscope.core.offerwall.adv.widget;

import android.util.LruCache;

/**
 * The type Bitmap cache.
 *
 */
public class BitmapCache {

    /**
     * The capacity is counted in bytes, because sizeOf returns the array length. The total is 6 *
     * 1024 * 1024 = 6,291,456 bytes of encoded image data, with least recently used entries
     * evicted first.
     */
    private LruCache<String, byte[]> cache = new LruCache<String, byte[]>(6 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, byte[] value) {
            return entrySize(key, value);
        }

        protected int entrySize(String key, byte[] value) {
            if (value == null) {
                return 0;
            }

            return value.length;
        }
    };

    /**
     * Instantiates a new Bitmap cache.
     */
    public BitmapCache() {

    }

    /**
     * Put.
     *
     * @param url   the url
     * @param bytes the bytes
     */
    public synchronized void put(String url, byte[] bytes) {
        // LruCache rejects null keys and values, so these are dropped silently instead.
        if (url == null || bytes == null) {
            return;
        }

        cache.put(url, bytes);
    }

    /**
     * Get byte [ ].
     *
     * @param url the url
     * @return the byte [ ]
     */
    public synchronized byte[] get(String url) {
        return cache.get(url);
    }
}
