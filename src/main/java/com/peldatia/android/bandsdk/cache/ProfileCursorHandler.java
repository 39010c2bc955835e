/*
 * Returns the first row's column 0 parsed as a JSON object, or null when no row matched;
 * CacheBO.selectProfile reads a member's json this way.
 */
package com.peldatia.android.bandsdk.cache;

import android.database.Cursor;

import com.peldatia.android.bandsdk.exception.BandException;

import org.json.JSONException;
import org.json.JSONObject;

final class ProfileCursorHandler implements CursorHandlerTemplate {
    ProfileCursorHandler(CacheBO cacheBO) {
    }

    private static JSONObject toJsonObject(Cursor cursor) {
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            try {
                String profile = cursor.getString(0);
                return new JSONObject(profile);
            } catch (JSONException e) {
                // A stored profile that is not valid JSON surfaces as a BandException rather than
                // null.
                throw new BandException(e);
            }
        }
        return null;
    }

    @Override
    public final Object handle(Cursor cursor) {
        return toJsonObject(cursor);
    }
}
