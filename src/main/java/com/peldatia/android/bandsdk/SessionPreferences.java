/*
 * Persists session state in the private "band_sdk_pref" SharedPreferences: issue time, an
 * encrypted token blob, expiry, user key, band list expiry and a cache flag. Both tokens live in
 * one string that BandCipher builds from the client secret and the issue time. Reading either
 * token therefore needs the same secret and the stored issue time. Writes use apply, which updates
 * the in-memory values at once and writes to disk in the background.
 */
package com.peldatia.android.bandsdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.peldatia.android.bandsdk.util.BandCipher;

final class SessionPreferences {

	private SharedPreferences preferences;
	private BandCipher cipher = new BandCipher();

	public SessionPreferences(Context context) {
		this.preferences = context.getSharedPreferences("band_sdk_pref", Context.MODE_PRIVATE);
	}

	final int getExpiresIn() {
		return this.preferences.getInt("expires_in", 0);
	}

	final String getAccessToken(String clientSecret) {
		String auth = this.preferences.getString("auth_token", null);
		// A missing or empty blob returns null without calling the cipher. If the issue time was
		// never saved, it reads as 0.
		return auth != null && !auth.isEmpty()?this.cipher.decryptAccessToken(clientSecret, this.getIssueTime(), auth):null;
	}

	final void setExpiresIn(int expireIn) {
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putInt("expires_in", expireIn);
		editor.apply();
	}

	final void setBandListExpireTime(long millitime) {
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putLong("band_list_expire_time", millitime);
		editor.apply();
	}

	final void saveTokens(String clientSecret, String accessToken, String refreshToken, long issueTime) {

		SharedPreferences.Editor prefEditor = this.preferences.edit();
		// The issue time is written before the blob, because decryption reads it back from here.
		prefEditor.putLong("issue_time", issueTime);
		prefEditor.apply();

		// The issue time goes in as a decimal string, for example 1500 becomes "1500", while the
		// decrypt methods receive it as a long.
		String encrypted = this.cipher.encryptTokens(clientSecret, issueTime + "", accessToken, refreshToken);
		if (!encrypted.isEmpty()) {
			prefEditor = this.preferences.edit();
			prefEditor.putString("auth_token", encrypted);
			prefEditor.apply();
		}
	}

	public final void setInitCacheComplete(boolean isComplete) {
		SharedPreferences.Editor prefEditor = this.preferences.edit();
		prefEditor.putBoolean("init_cache_complete", true);
		prefEditor.apply();
	}

	final long getIssueTime() {
		return this.preferences.getLong("issue_time", 0L);
	}

	final String getRefreshToken(String clientSecret) {
		String auth = this.preferences.getString("auth_token", null);
		return auth != null && !auth.isEmpty()?this.cipher.decryptRefreshToken(clientSecret, this.getIssueTime(), auth):null;
	}

	final long getBandListExpireTime() {
		return this.preferences.getLong("band_list_expire_time", 0L);
	}

	final void setUserKey(String userKey) {
		SharedPreferences.Editor prefEditor = this.preferences.edit();
		prefEditor.putString("user_key", userKey);
		prefEditor.apply();
	}

	/**
	 * If the expiry was never set, it reads as 0, so the list counts as expired. An expiry equal
	 * to the current time counts as not expired.
	 */
	final boolean isBandListExpired() {
		long current = System.currentTimeMillis();
		long bandListExpireTime = this.preferences.getLong("band_list_expire_time", 0L);
		return bandListExpireTime < current;
	}

	final String getUserKey() {
		return this.preferences.getString("user_key", null);
	}

	/**
	 * Removes every key in this file, including the user key, the token blob and the cache flag.
	 */
	final void clearAll() {
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.clear();
		editor.apply();
	}

	final boolean isInitCacheComplete() {
		return this.preferences.getBoolean("init_cache_complete", false);
	}
}
