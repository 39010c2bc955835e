/*
 * Returns the first row's first column as a boxed Integer; an empty result makes getInt throw.
 */
package com.peldatia.android.bandsdk.cache;

import android.database.Cursor;

final class FirstIntCursorHandler implements CursorHandlerTemplate {

	FirstIntCursorHandler(CacheBO cacheBO) {
	}

	@Override
	public final Object handle(final Cursor cursor) {
		cursor.moveToFirst();
		return cursor.getInt(0);
	}
}
