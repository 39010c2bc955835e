/*
 * Finishes an authorization-code login for BandAuthManagerImpl. Given the token response, it
 * checks the new access token by fetching the profile, records the user key, saves the token
 * through the token thread and reports the outcome to the login listener. A permitted profile
 * error still counts as a successful login.
 */
package com.peldatia.android.bandsdk;

import com.peldatia.android.bandsdk.listener.BandJsonListener;
import com.peldatia.android.bandsdk.listener.BandLoginListener;
import com.peldatia.android.bandsdk.network.BandApiRest;
import com.peldatia.android.bandsdk.network.XapiProtocols;
import com.peldatia.android.bandsdk.reponse.ApiResult;

import org.json.JSONObject;

final class TokenCodeListener implements BandJsonListener {
	private final BandLoginListener listener;
	private BandAuthManagerImpl owner;

	TokenCodeListener(BandAuthManagerImpl owner, BandLoginListener listener) {
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	public final void onError(JSONObject jsonObject) {
		listener.onFail(jsonObject);
	}

	@Override
	public final void onSuccess(JSONObject data) {

		owner.logger.d("getTokenFromCode result received");

		// If access_token is absent from the parsed data, null goes on to the profile request.
		JSONObject apiResultData = ApiResult.parseResultData(data);
		String accessToken = apiResultData.optString("access_token", null);

		String path = XapiProtocols.profile(accessToken);
		// The user key is null because the new token's user is not yet known.
		ApiResult apiResult = new BandApiRest(path, accessToken, null).doWork();

		if (apiResult.isSuccess()) {
			String storedUserKey = owner.preferences.getUserKey();
			String user_key = apiResult.getResultData().optString("user_key", null);
			// This is true only when a key was already stored and the profile's key differs. For
			// example, stored "a" and new "b" gives true, and stored null gives false.
			boolean sameAsStored = (storedUserKey != null && !storedUserKey.equals(user_key));
			owner.preferences.setUserKey(user_key);
			if (sameAsStored) {
				// 저장된 사용자 정보 삭제 필요
			}

			// The token is saved only after the user key has been updated.
			owner.tokenManager.saveTokenFromResponse(data);

		} else if (apiResult.isPermittedError()) {
			owner.logger.d("getTokenFromCode profile fail, but consider as login : %s", apiResult);

			owner.tokenManager.saveTokenFromResponse(data);
			// Wraps the raw token response as a success, so notifyLoginResult reports onSuccess.
			// Any other profile failure ends in onFail.
			apiResult = ApiResult.createSuccess(data);
		}

		BandAuthManagerImpl.notifyLoginResult(apiResult, listener);
	}
}
