package com.peldatia.android.bandsdk.cache;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

final class BandKeyCursorHandler implements CursorHandlerTemplate {

	/**
	 * The CacheBO argument is not kept.
	 */
	BandKeyCursorHandler(CacheBO cacheBO) {
	}

	@Override
	public final Object handle(final Cursor cursor) {
		// Collects the first column (band_key) of every row; an empty cursor gives an empty list.
		final List<String> results = new ArrayList<String>();
		// Reading starts at the first row whatever the cursor's position was. The cursor is left
		// after the last row and is not closed here.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			results.add(cursor.getString(0));
			cursor.moveToNext();
		}
		return results;
	}
}
