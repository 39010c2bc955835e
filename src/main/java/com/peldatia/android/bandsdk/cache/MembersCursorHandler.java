/*
 * Parses column 1 of each row, the json column in CacheBO.listMembers' query, and wraps the
 * objects as {"members": [...]}.
 */
package com.peldatia.android.bandsdk.cache;

import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MembersCursorHandler implements CursorHandlerTemplate {
    MembersCursorHandler(CacheBO cacheBO) {
    }

    @Override
    public final Object handle(Cursor cursor) throws JSONException {
        JSONArray membersJsonArray = new JSONArray();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            String memberString = cursor.getString(1);
            // A malformed row is not skipped here: the JSONException leaves handle, and CacheBO
            // wraps it in a BandException.
            JSONObject memberJsonObject = new JSONObject(memberString);
            membersJsonArray.put(memberJsonObject);
        }
        return new JSONObject().put("members", membersJsonArray);
    }
}
