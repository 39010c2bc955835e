/*
 * Turns a query cursor into one result object; CacheBO hands implementations to selectResult.
 */
package com.peldatia.android.bandsdk.cache;

import android.database.Cursor;

import org.json.JSONException;

public interface CursorHandlerTemplate {
    Object handle(Cursor cursor) throws JSONException;
}
