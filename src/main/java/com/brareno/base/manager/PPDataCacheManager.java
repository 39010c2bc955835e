/*
 * Stores small typed values in a private SharedPreferences file named pp_shared, with a Bundle in
 * front as a memory cache. Writes go to both layers. Reads try memory first and, on a miss, read
 * the file and copy the result into memory so later reads skip the file. Every public method is a
 * synchronized static, so memory and file updates happen under one class lock. initialize must
 * have run first, or the cache field is null.
 */
package com.brareno.base.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.brareno.base.exception.PPInitException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;

public final class PPDataCacheManager {
    private static final String KEY_SHARED_PREF = "pp_shared";
    private static PPLogger logger = PPLoggerFactory.getLogger(PPDataCacheManager.class);

    /**
     * Set once by initialize and never replaced; later initialize calls keep the first instance.
     */
    private static volatile PPDataCacheManager cache;
    private final Bundle mMemory;
    private final SharedPreferences mFile;

    private PPDataCacheManager(Context context) {
        Context appContext = context.getApplicationContext();
        Context cacheContext = appContext != null ? appContext : context;
        mMemory = new Bundle();
        mFile = cacheContext.getSharedPreferences(KEY_SHARED_PREF, Context.MODE_PRIVATE);
    }

    public synchronized static void initialize(Context context) {
        if (cache != null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        Context cacheContext = appContext != null ? appContext : context;
        cache = new PPDataCacheManager(cacheContext);
        logger.d("PPDataCacheManager initialize");
    }

    private static synchronized SharedPreferences getSharedPreferences() {
        if (cache == null) {
            throw new PPInitException();
        }
        return cache.mFile;
    }

    private static synchronized SharedPreferences.Editor getEditor() {
        return getSharedPreferences().edit();
    }

    public synchronized static void putBoolean(String key, boolean value) {
        cache.mMemory.putBoolean(key, value);
        // apply writes the file asynchronously, while the memory copy is updated at once, so reads
        // in this process see the new value straight away.
        getEditor().putBoolean(key, value).apply();
        logger.d("insert cache %s : %b", key, value);
    }

    public synchronized static void putInt(String key, int value) {
        cache.mMemory.putInt(key, value);
        getEditor().putInt(key, value).apply();
        logger.d("insert cache %s : %d", key, value);
    }

    public synchronized static void putLong(String key, long value) {
        cache.mMemory.putLong(key, value);
        getEditor().putLong(key, value).apply();
        logger.d("insert cache %s : %d", key, value);
    }

    public synchronized static void putString(String key, String value) {
        cache.mMemory.putString(key, value);
        getEditor().putString(key, value).apply();
        logger.d("insert cache %s : %s", key, value);
    }

    public synchronized static String getString(String key, String defValue) {
        String cacheString = cache.mMemory.getString(key);
        // Misses are found by a null check rather than containsKey, so when the stored value and
        // defValue are both null the file is read again on every call.
        if (cacheString == null) {
            String value = getSharedPreferences().getString(key, defValue);
            cache.mMemory.putString(key, value);
            cacheString = value;
            logger.d("select file cache %s : %s", key, value);
        } else {
            logger.d("select memory cache %s : %s", key, cacheString);
        }
        return cacheString;
    }

    public synchronized static int getInt(String key, int defValue) {
        if (cache.mMemory.containsKey(key)) {
            // Bundle.getInt returns 0 when the key holds a different type, for example a value
            // stored by putLong.
            logger.d("select memory cache %s : %d", key, cache.mMemory.getInt(key));
            return cache.mMemory.getInt(key);
        } else {
            // The default is memoized as if it were stored: getInt("k", 5) on an absent key caches
            // 5, so a later getInt("k", 7) returns 5 and containsKey("k") becomes true, while the
            // file still lacks k.
            int value = getSharedPreferences().getInt(key, defValue);
            cache.mMemory.putInt(key, value);
            logger.d("select file cache %s : %d", key, value);
            return value;
        }
    }

    public synchronized static long getLong(String key, long defValue) {
        if (cache.mMemory.containsKey(key)) {
            logger.d("select memory cache %s : %d", key, cache.mMemory.getLong(key));
            return cache.mMemory.getLong(key);
        } else {
            long value = getSharedPreferences().getLong(key, defValue);
            cache.mMemory.putLong(key, value);
            logger.d("select file cache %s : %d", key, value);
            return value;
        }
    }

    public synchronized static boolean getBoolean(String key, boolean defValue) {
        if (cache.mMemory.containsKey(key)) {
            logger.d("select memory cache %s : %b", key, cache.mMemory.getBoolean(key));
            return cache.mMemory.getBoolean(key);
        } else {
            boolean value = getSharedPreferences().getBoolean(key, defValue);
            cache.mMemory.putBoolean(key, value);
            logger.d("select file cache %s : %b", key, value);
            return value;
        }
    }

    public synchronized static boolean containsKey(String key) {
        if (cache.mMemory.containsKey(key)) {
            return true;
        }
        // Falls through to the file for keys never read or written in this process.
        return getSharedPreferences().contains(key);
    }

    public synchronized static void remove(String key) {
        // The file is updated first and then memory, both under the class lock, so no other method
        // here runs between the two steps.
        getEditor().remove(key).apply();
        cache.mMemory.remove(key);
        logger.d("delete cache %s", key);
    }

    public synchronized static void clear() {
        getEditor().clear().apply();
        cache.mMemory.clear();
        logger.d("clear cache");
    }
}
