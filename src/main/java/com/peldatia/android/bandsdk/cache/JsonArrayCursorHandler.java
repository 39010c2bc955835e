/*
 * Parses column 0 of every row as a JSON object into one JSONArray, in cursor order; an empty
 * cursor yields an empty array.
 */
package com.peldatia.android.bandsdk.cache;

import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class JsonArrayCursorHandler implements CursorHandlerTemplate {

	JsonArrayCursorHandler(CacheBO cacheBO) {
	}

	@Override
	public final Object handle(final Cursor cursor) throws JSONException {
		final JSONArray results = new JSONArray();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// Text that is not a JSON object throws JSONException, which reaches the caller.
			results.put(new JSONObject(cursor.getString(0)));
			cursor.moveToNext();
		}
		return results;
	}
}
