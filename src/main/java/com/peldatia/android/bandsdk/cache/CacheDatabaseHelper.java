/*
 * Opens the SQLite file band.db at schema version 7 and defines three cache tables: bands,
 * band_members linking bands to users, and members. A new database gets the tables from onCreate;
 * on a version change onUpgrade drops all three and recreates them, so cached rows do not survive
 * a schema bump.
 */
package com.peldatia.android.bandsdk.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class CacheDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Cache Database Name
	 */
	private static final String DATABASE_NAME = "band.db";
	/**
	 * Cache DB Version
	 */
	private static final int DATABASE_VERSION = 7;

	/**
	 * The CacheStore argument is not used; only the context reaches SQLiteOpenHelper, which opens
	 * the file on the first getReadableDatabase or getWritableDatabase call.
	 */
	public CacheDatabaseHelper(CacheStore cacheStore, final Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public final void onCreate(final SQLiteDatabase db) {
		// An exception is logged and rethrown, and the remaining CREATE statements are
		// skipped.
		try {
			String query;

			// expired_at falls back to 0 for rows inserted without it.
			query = ""
					+ "CREATE TABLE bands ( "
					+ "\tband_key STRING PRIMARY KEY,"
					+ "\tband_name STRING,"
					+ "   is_school_band INT,"
					+ "   is_guild_band INT,"
					+ "\tmember_count INT,"
					+ "\tband_id STRING,"
					+ "\tupdated_at DATETIME,"
					+ "\texpired_at DATETIME DEFAULT 0,"
					+ "\tjson STRING);";
			CacheStore.logger.d("onCreate query : %s", query);
			db.execSQL(query);

			// The composite key allows one row per band and user pair, so a user in two bands has
			// two rows here but one row in members.
			query = ""
					+ "CREATE TABLE band_members ( "
					+ "\tband_key STRING,"
					+ "\tuser_key STRING,"
					+ "\tmember_name STRING,"
					+ "\tjoined_at DATETIME,"
					+ "\tupdated_at DATETIME,"
					+ "\tjson STRING,"
					+ "\tPRIMARY KEY(band_key, user_key)"
					+ ");";
			CacheStore.logger.d("onCreate query : %s", query);
			db.execSQL(query);
			query = ""
					+ "CREATE TABLE members ( "
					+ "\tuser_key STRING,"
					+ "\tuser_name STRING,"
					+ "\tis_app_member INT,"
					+ "\tmessage_allowed INT,"
					+ "\tupdated_at DATETIME,"
					+ "\tjson STRING,"
					+ "\tPRIMARY KEY(user_key)"
					+ ");";
			CacheStore.logger.d("onCreate query : %s", query);

			db.execSQL(query);

		} catch (Exception e) {
			CacheStore.logger.e(e);
			// Rethrowing makes the open fail; SQLiteOpenHelper runs onCreate in a transaction, so
			// tables made before the failure are rolled back.
			throw new RuntimeException(e);
		}

	}

	/**
	 * oldVersion and newVersion are ignored: every upgrade wipes the cache and rebuilds the same
	 * schema.
	 */
	@Override
	public final void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			String query;

			query = "DROP TABLE IF EXISTS bands;";
			CacheStore.logger.d("onUpgrade query : %s", query);
			db.execSQL(query);

			query = "DROP TABLE IF EXISTS band_members;";
			CacheStore.logger.d("onUpgrade query : %s", query);
			db.execSQL(query);

			query = "DROP TABLE IF EXISTS members;";
			CacheStore.logger.d("onUpgrade query : %s", query);
			db.execSQL(query);

			// These definitions repeat those in onCreate and must stay identical to them.
			query = "" + "CREATE TABLE bands ( " + "\tband_key STRING PRIMARY KEY," + "\tband_name STRING," + "   is_school_band INT," + "   is_guild_band INT,"
					+ "\tmember_count INT," + "\tband_id STRING," + "\tupdated_at DATETIME," + "\texpired_at DATETIME DEFAULT 0," + "\tjson STRING);";
			CacheStore.logger.d("onCreate query : %s", query);
			db.execSQL(query);

			query = "" + "CREATE TABLE band_members ( " + "\tband_key STRING," + "\tuser_key STRING," + "\tmember_name STRING," + "\tjoined_at DATETIME,"
					+ "\tupdated_at DATETIME," + "\tjson STRING," + "\tPRIMARY KEY(band_key, user_key)" + ");";
			CacheStore.logger.d("onCreate query : %s", query);
			db.execSQL(query);

			query = "" + "CREATE TABLE members ( " + "\tuser_key STRING," + "\tuser_name STRING," + "\tis_app_member INT," + "\tmessage_allowed INT,"
					+ "\tupdated_at DATETIME," + "\tjson STRING," + "\tPRIMARY KEY(user_key)" + ");";
			CacheStore.logger.d("onCreate query : %s", query);

			db.execSQL(query);
		} catch (Exception e) {
			// Unlike onCreate, a failure here is only logged, so opening goes on even if some
			// tables were not rebuilt.
			CacheStore.logger.e(e);
		}
	}

}
