package com.peldatia.android.bandsdk.cache;

import android.content.Context;
import android.database.Cursor;

import com.peldatia.android.bandsdk.exception.BandException;
import com.peldatia.android.bandsdk.log.BandLogger;
import com.peldatia.android.bandsdk.log.BandLoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SQLite backed cache of bands and members
 */
final class CacheStore {

	static BandLogger logger = BandLoggerFactory.getLogger(CacheStore.class);

	private CacheDatabaseHelper dbHelper; // cache database

	CacheStore(final Context context) {
		this.dbHelper = new CacheDatabaseHelper(this, context);
	}

	/**
	 * Runs a select query and hands the cursor to the handler
	 *
	 * @param query query
	 * @param args query parameter
	 * @param cursorHandlerTemplate cursor handler
	 * @return cursor handling result
	 * @throws org.json.JSONException if the handler fails to parse json
	 */
	final Object selectResult(final String query, final String[] args, final CursorHandlerTemplate cursorHandlerTemplate) throws JSONException {

		logger.d("selectResultModel query : %s", query);
		if (args != null && args.length > 0) {
			logger.d("selectResultModel query args : %s", Arrays.asList(args));
		}

		Cursor cursor = null;

		try {
			cursor = dbHelper.getReadableDatabase().rawQuery(query, args);

			// The handler must finish reading before it returns, because the cursor is closed in
			// finally.
			return cursorHandlerTemplate.handle(cursor);
		} catch (Exception e) {
			logger.e("error : %s", query);
			// Rethrowing the caught Exception compiles because the try body can only throw
			// JSONException or unchecked exceptions. The query is logged first.
			throw e;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	/**
	 * delete all band
	 */
	final void deleteAllBands() {
		final String query = "" + "\tDELETE FROM bands;";
		logger.d("deleteAllBands query : %s", query);

		// SQLiteOpenHelper normally returns the writable database from getReadableDatabase, so
		// writes go through it here as well.
		dbHelper.getReadableDatabase().execSQL(query);
	}

	/**
	 * delete bands whose updated_at differs from the given time
	 *
	 * @param updatedAtBefore band.updatedAt in unix epoch seconds
	 */
	final void deleteBandsNotUpdatedSince(long updatedAtBefore) {
		// updated_at is stored as local-time text from the same datetime conversion, so the
		// comparison is an exact text match. Any row stamped by a sync with a different time is
		// removed, and rows whose updated_at is NULL are kept.
		final String query = "" + "\tDELETE FROM bands " + "\tWHERE updated_at != datetime(?,'unixepoch', 'localtime');";

		logger.d("deleteBands query : %s", query);

		dbHelper.getReadableDatabase().execSQL(query, new Object[] {updatedAtBefore});
	}

	/**
	 * delete band with bandKey
	 *
	 * @param bandKey bandKey to delete
	 */
	final void deleteBand(String bandKey) {
		final String query = "" + "\tDELETE FROM bands " + "\tWHERE band_key = ?;";

		logger.d("deleteBands query : %s", query);

		dbHelper.getReadableDatabase().execSQL(query, new Object[] {bandKey});
	}

	/**
	 * delete band members of a band whose updated_at differs from the given time
	 *
	 * @param bandKey bandKey to manipulate
	 * @param updatedAtBefore band_member.updatedAt in unix epoch seconds
	 */
	final void deleteBandMembersNotUpdatedSince(String bandKey, long updatedAtBefore) {
		// Only rows of the given band are touched. Other bands' member links stay.
		final String query = "" + "\tDELETE FROM band_members " + "\tWHERE  " + "\t\tband_key = ? " + "\t\tAND updated_at != datetime(?,'unixepoch', 'localtime');";

		dbHelper.getReadableDatabase().execSQL(query, new Object[] {bandKey, updatedAtBefore});
	}

	/**
	 * insert or replace band
	 *
	 * @param bandKey pk
	 * @param bandName band name
	 * @param isSchoolBand band.isSchoolBand
	 * @param isGuildBand band.isGuildBand
	 * @param membersCount band.memberCount
	 * @param bandId band.bandId
	 * @param jsonString json stringify band
	 * @param updatedAtUnixEpochSecond band.updatedAt
	 */
	final void insertBand(String bandKey, String bandName, int isSchoolBand, int isGuildBand, int membersCount, String bandId, String jsonString,
			long updatedAtUnixEpochSecond) {
		// REPLACE deletes and reinserts the whole row, so expired_at returns to its default 0.
		// Call updateBandsExpiredAt after this, not before.
		final String query = "" + "INSERT OR REPLACE INTO bands " + "\t(band_key, band_name, is_school_band, is_guild_band, member_count, band_id, json, updated_at) "
				+ "\tVALUES (?, ?, ?, ?, ?, ?, ?, datetime(?,'unixepoch', 'localtime'));";

		dbHelper.getReadableDatabase().execSQL(query, new Object[] {bandKey, bandName, isSchoolBand, isGuildBand, membersCount, bandId, jsonString,
				updatedAtUnixEpochSecond});
	}

	/**
	 * insert or replace member
	 *
	 * @param userKey pk
	 * @param userName user name
	 * @param isAppMember member.isAppMember
	 * @param messageAllowed member.messageAllowed
	 * @param jsonString json string of member
	 * @param updatedAtUnixEpochSecond member.updatedAt
	 */
	final void insertMember(String userKey, String userName, int isAppMember, int messageAllowed, String jsonString, long updatedAtUnixEpochSecond) {
		final String query = "" + "INSERT OR REPLACE INTO members " + "\t(user_key, user_name ,is_app_member, message_allowed, json, updated_at) "
				+ "\tVALUES (?, ?, ?, ?, ?, datetime(?,'unixepoch', 'localtime'));";

		dbHelper.getReadableDatabase().execSQL(query, new Object[] {userKey, userName, isAppMember, messageAllowed, jsonString, updatedAtUnixEpochSecond});
	}

	/**
	 * insert or replace band_member
	 *
	 * @param bandKey bandKey in band_member
	 * @param userKey userKey in band_member
	 * @param updatedAtUnixEpochSecond band_member.updatedAt
	 */
	final void insertBandMember(String bandKey, String userKey, long updatedAtUnixEpochSecond) {
		// REPLACE on the (band_key, user_key) key leaves member_name, joined_at and json NULL,
		// because this insert does not set them.
		final String query = "" + "INSERT OR REPLACE INTO band_members " + "\t(band_key, user_key, updated_at) " + "\tVALUES (?, ?, datetime(?,'unixepoch', 'localtime'));";

		dbHelper.getReadableDatabase().execSQL(query, new Object[] {bandKey, userKey, updatedAtUnixEpochSecond});
	}

	/**
	 * delete members in user_key array
	 *
	 * @param userKeys user keys to delete
	 */
	final void deleteMembers(List userKeys) {

		// Returning here avoids building an IN clause with no placeholders.
		if (userKeys.size() == 0) {
			return; // there is no user keys to delete
		}

		final StringBuilder query = new StringBuilder();
		query.append("\tDELETE ");
		// Every fragment starts with a tab, which is the only whitespace between tokens here.
		query.append("\tFROM members");
		query.append("\tWHERE user_key IN (");
		// One placeholder per key, so three keys give IN (?,?,?).
		query.append('?'); // placeholder for the first user_key
		for (int i = 1; i < userKeys.size(); i++) {
			query.append(',');
			query.append('?');
		}
		query.append(");");

		logger.d("deleteMembers param : %s", userKeys);
		logger.d("deleteMembers query : %s", query);

		// Keys are bound in list order, matching the placeholders.
		dbHelper.getReadableDatabase().execSQL(query.toString(), userKeys.toArray());
	}

	/**
	 * delete all band members
	 */
	final void deleteAllBandMembers() {
		final String query = "\tDELETE FROM  band_members;";
		logger.d("deleteBandMembers query : %s", query);
		dbHelper.getReadableDatabase().execSQL(query);
	}

	/**
	 * delete band member with key
	 *
	 * @param bandKey bandKey to delete
	 */
	final void deleteBandMembers(String bandKey) {
		final String query = "" + "\tDELETE " + "\tFROM band_members" + "\tWHERE band_key = ?;";
		logger.d("deleteBandMembers query : %s , %s", query, bandKey);
		dbHelper.getReadableDatabase().execSQL(query, new Object[] {bandKey});
	}

	/**
	 * update expiredAt
	 *
	 * @param bandKey pk - bandKey
	 * @param expiredAtUnixEpochSecond expiredAt
	 */
	final void updateBandsExpiredAt(String bandKey, long expiredAtUnixEpochSecond) {
		// Affects one band only. If band_key is absent, nothing changes.
		final String query = "" + "\tUPDATE bands " + "\tSET expired_at = datetime(?,'unixepoch', 'localtime')" + "\tWHERE band_key = ?;";
		logger.d("updateBandsExpiredAt query : %s", query);
		dbHelper.getReadableDatabase().execSQL(query, new Object[] {expiredAtUnixEpochSecond, bandKey});
	}

	/**
	 * Returns the member's stored json, or null when no row matches. Parse and database errors are
	 * wrapped in BandException.
	 */
	final JSONObject selectMemberJson(String userKey) {
		Cursor cursor = null;
		try {
			final String query = "" + "\tSELECT " + "\t\tjson" + "\tFROM " + "\t\tmembers " + "\tWHERE " + "\t\tuser_key = ? " + "\tLIMIT 1;";

			final String[] params = new String[] {userKey};

			JSONObject jsonObject = null;
			cursor = dbHelper.getReadableDatabase().rawQuery(query, params);

			cursor.moveToFirst();

			// With LIMIT 1 this loop runs at most once.
			while (!cursor.isAfterLast()) {
				jsonObject = new JSONObject(cursor.getString(0));
				cursor.moveToNext();
			}

			return jsonObject;

		} catch (Exception e) {

			throw new BandException(e);

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	final void deleteAllMembers() {
		final String query = "" + "\tDELETE " + "\tFROM members;";
		logger.d("deleteAllMembers query : %s", query);
		dbHelper.getReadableDatabase().execSQL(query);

	}

	/**
	 * select keys of members that belong to no band
	 *
	 * @return list of user keys
	 */
	final List selectDanglingMemberKeys() {

		Cursor cursor = null;
		// The LEFT OUTER JOIN keeps members that have no band_members row. A NULL b.user_key picks
		// exactly those.
		final String query = ""
				+ "\tSELECT "
				+ "\n\t\tm.user_key"
				+ "\tFROM "
				+ "\t\tmembers m LEFT OUTER JOIN band_members b "
				+ "\t\tON m.user_key = b.user_key "
				+ "\tWHERE "
				+ "\t\tb.user_key IS NULL;";

		logger.d("selectDanglingMembers query : %s", query);
		try {
			List userKeys = new ArrayList();
			cursor = dbHelper.getReadableDatabase().rawQuery(query, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				userKeys.add(cursor.getString(0));
				cursor.moveToNext();
			}
			logger.d("selectDanglingMembers reulst : %s", userKeys.toString());
			return userKeys;
		} catch (Exception e) {
			// Failures are wrapped in BandException. The cursor is still closed in finally.
			throw new BandException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
