/*
 * Reads column 0 of every row as band JSON and collects the parsed objects into a JSONArray; an
 * empty cursor gives an empty array.
 */
package com.peldatia.android.bandsdk.cache;

import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class BandJsonCursorHandler implements CursorHandlerTemplate {
    BandJsonCursorHandler(CacheBO cacheBO) {
    }

    private static JSONArray toJsonArray(Cursor cursor) {
        JSONArray results = new JSONArray();
        if (cursor.moveToFirst()) {
            do {
                String bandString = cursor.getString(0);
                try {
                    JSONObject jsonObject = new JSONObject(bandString);
                    results.put(jsonObject);
                } catch (JSONException e) {
                    // A row that fails to parse is logged and skipped, so the array can be shorter
                    // than the row count.
                    CacheBO.logger.e(e);
                }
            } while (cursor.moveToNext());
        }

        return results;
    }

    @Override
    public final Object handle(Cursor cursor) {
        return toJsonArray(cursor);
    }
}
