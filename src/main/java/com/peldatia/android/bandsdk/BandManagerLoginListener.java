/*
 * Handles the result of checking a stored token during BandManagerImpl login. On success it opens
 * the auth screen and then reports login success. On error it clears the user key store and
 * restarts the login flow with the same activity and listener.
 */
package com.peldatia.android.bandsdk;

import android.app.Activity;

import com.peldatia.android.bandsdk.listener.BandJsonListener;
import com.peldatia.android.bandsdk.listener.BandLoginListener;

import org.json.JSONObject;

final class BandManagerLoginListener implements BandJsonListener {
	private final Activity activity;
	private final BandLoginListener listener;
	private BandManagerImpl owner;

	BandManagerLoginListener(BandManagerImpl owner, Activity activity, BandLoginListener listener) {
		this.owner = owner;
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	public final void onError(JSONObject jsonObject) {
		// Clearing comes first, so the restarted login does not find the stored state.
		owner.userKeyStore.clearAll();
		owner.startBandLogin(activity, listener);
	}

	@Override
	public final void onSuccess(JSONObject jsonObject) {
		owner.openAuthScreen(activity);
		listener.onSuccess();
	}
}
