/*
 * Turns selectCacheInfo's two-row result into {complete, total, cached}, adjusting the numbers
 * with progress flags read from the owning CacheBO's cacheHandler.
 */
package com.peldatia.android.bandsdk.cache;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

final class CacheInfoCursorHandler implements CursorHandlerTemplate {
    private CacheBO cacheBO;

    CacheInfoCursorHandler(CacheBO cacheBO) {
        this.cacheBO = cacheBO;
    }

    @Override
    public final Object handle(Cursor cursor) throws JSONException {
        boolean cacheComplete = cacheBO.cacheHandler.isInitCacheComplete();
        JSONObject result = new JSONObject();
        result.put("complete", cacheComplete);

        int total = 0, cached = 0;
        if (cursor.moveToFirst()) {
            do {
                int type = cursor.getInt(0);
                int count = cursor.getInt(1);
                // Row type 0 carries the summed member_count (total) and type 1 the band_members
                // row count (cached); other types are ignored.
                switch (type) {
                    case 0:
                        total = count;
                        break;
                    case 1:
                        cached = count;
                        break;
                }
            } while (cursor.moveToNext());
        }

        // A zero total before band caching finishes means the total is not known yet, and it is
        // reported as -1.
        if (total == 0 && !cacheBO.cacheHandler.isBandCacheComplete()) {
            total = -1;
        }

        result.put("total", total);
        result.put("cached", cached);

        // 전체 밴드가 캐싱된 경우 total과 cached를 같은 값으로 맞춘다
        if (cacheBO.cacheHandler.isAllBandCached()) {
            // Example: a total of 120 and a cached count of 118 both become 120.
            int cachedTotal = Math.max(total, cached);
            result.put("total", cachedTotal);
            result.put("cached", cachedTotal);
            result.put("complete", cacheBO.cacheHandler.isInitCacheComplete());
        }
        return result;
    }
}
