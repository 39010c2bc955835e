/*
 * Folds joined rows of band key, band JSON and member JSON into one object whose
 * "members_of_bands" array holds each band's JSON with an added "members" array; rows of one band
 * must come consecutively.
 */
package com.peldatia.android.bandsdk.cache;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class BandMembersCursorHandler implements CursorHandlerTemplate {

	BandMembersCursorHandler(CacheBO cacheBO) {
	}

	@Override
	public final Object handle(final Cursor cursor) throws JSONException {
		final JSONObject results = new JSONObject();
		cursor.moveToFirst();
		final Map<String, JSONObject> map = new HashMap<>();

		// groups rows by band key : band json with a "members" array of member json
		String parentBandKey = null;
		while (!cursor.isAfterLast()) {
			// Column order is fixed: 0 is the band key, 1 the band JSON, 2 the member JSON.
			final String bandKey = cursor.getString(0);
			final String bandJson = cursor.getString(1);
			final String memberJson = cursor.getString(2);

			final JSONObject jsonObject = new JSONObject(memberJson);
			// Rows (A, m1), (A, m2), (B, m3) give band A with [m1, m2] and band B with [m3]; a key
			// seen again after another key starts a fresh object that replaces the earlier one.
			if (!bandKey.equals(parentBandKey)) { //new band key
				final JSONObject newBandJsonWithMember = new JSONObject(bandJson).put("members", new JSONArray().put(jsonObject));
				map.put(bandKey, newBandJsonWithMember);
				parentBandKey = bandKey; // remember the current band key
			} else if (map.containsKey(bandKey)) {
				final JSONObject bandJsonWithMember = map.get(bandKey);
				final JSONArray array = bandJsonWithMember.getJSONArray("members");
				array.put(jsonObject);
			} else {
				CacheBO.logger.d("listBandMembers member json doesn't have parent band json : %s", jsonObject.toString());
			}

			cursor.moveToNext();
		}

		// HashMap values give no fixed band order, and an empty cursor yields an empty array.
		results.put("members_of_bands", new JSONArray(map.values()));

		return results;
	}
}
