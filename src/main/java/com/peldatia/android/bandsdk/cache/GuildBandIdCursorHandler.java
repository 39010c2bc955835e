/*
 * Builds {"band_id": value} from column 0 of the first row; it returns null when the cursor is
 * empty or the put fails, and CacheBO.selectGuildBandId passes that null on.
 */
package com.peldatia.android.bandsdk.cache;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

final class GuildBandIdCursorHandler implements CursorHandlerTemplate {
    GuildBandIdCursorHandler(CacheBO cacheBO) {
    }

    private static JSONObject toBandIdObject(Cursor cursor) {
        // getCount guards moveToFirst, so an empty result yields null instead of a read on no row.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            try {
                String bandId = cursor.getString(0);
                return new JSONObject().put("band_id", bandId);
            } catch (JSONException e) {
                CacheBO.logger.e(e);
            }
        }
        return null;
    }

    @Override
    public final Object handle(Cursor cursor) {
        return toBandIdObject(cursor);
    }
}
