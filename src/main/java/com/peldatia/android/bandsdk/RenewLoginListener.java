/*
 * Receives the outcome of renewing a rejected token during BandAuthManagerImpl.login. On success,
 * login completes without new authorization. On failure, all stored session data is wiped and full
 * Band authorization starts with the same activity and listener.
 */
package com.peldatia.android.bandsdk;

import android.app.Activity;

import com.peldatia.android.bandsdk.listener.BandJsonListener;
import com.peldatia.android.bandsdk.listener.BandLoginListener;

import org.json.JSONObject;

final class RenewLoginListener implements BandJsonListener {
	private final BandLoginListener loginListener;
	private BandAuthManagerImpl owner;
	private final Activity activity;

	RenewLoginListener(BandAuthManagerImpl owner, BandLoginListener loginListener, Activity activity) {
		this.owner = owner;
		this.loginListener = loginListener;
		this.activity = activity;
	}

	@Override
	public final void onError(JSONObject jsonObject) {
		// Clearing first removes the rejected token and the user key before startBandAuth runs.
		owner.preferences.clearAll();
		owner.startBandAuth(activity, loginListener);
	}

	@Override
	public final void onSuccess(JSONObject jsonObject) {
		loginListener.onSuccess();
	}
}
