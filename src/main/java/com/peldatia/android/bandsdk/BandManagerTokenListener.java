/*
 * Finishes an authorization-code login for BandManagerImpl. Given the token response, it fetches
 * the profile with the new access token, records the user key, saves the token, posts message 0 to
 * the cache manager and reports to the login listener. A permitted profile error is still treated
 * as a successful login.
 */
package com.peldatia.android.bandsdk;

import com.peldatia.android.bandsdk.listener.BandJsonListener;
import com.peldatia.android.bandsdk.listener.BandLoginListener;
import com.peldatia.android.bandsdk.network.BandApiRest;
import com.peldatia.android.bandsdk.network.BandProtocols;
import com.peldatia.android.bandsdk.reponse.ApiResult;

import org.json.JSONObject;

final class BandManagerTokenListener implements BandJsonListener {
    private final BandLoginListener listener;
    private BandManagerImpl owner;

    BandManagerTokenListener(BandManagerImpl owner, BandLoginListener listener) {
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

        // If access_token is missing, null goes on to the profile request.
        JSONObject apiResultData = ApiResult.parseResultData(data);
        String accessToken = apiResultData.optString("access_token", null);

        String path = BandProtocols.profile(accessToken);
        // The user key is null because no key is known for this token yet.
        ApiResult apiResult = new BandApiRest(path, accessToken, null).doWork();

        if (apiResult.isSuccess()) {
            String storedUserKey = owner.userKeyStore.getUserKey();
            String user_key = apiResult.getResultData().optString("user_key", null);
            // This is true only when a key was already stored and the profile's key differs. For
            // example, stored "a" and new "b" gives true, and stored null gives false. When true,
            // all cacheBo data is deleted.
            boolean sameAsStored = (storedUserKey != null && !storedUserKey.equals(user_key));
            owner.userKeyStore.setUserKey(user_key);
            if (sameAsStored) {
                owner.cacheBo.deleteAllData();
            }

            // The token is saved only after the new user key has been written.
            owner.authManager.saveTokenFromResponse(data);
            owner.cacheManager.postMessage(0);

        } else if (apiResult.isPermittedError()) {
            owner.logger.d("getTokenFromCode profile fail, but consider as login : %s", apiResult);

            owner.authManager.saveTokenFromResponse(data);
            // Replaces the result with a success that wraps the raw token response, so
            // notifyLoginResult calls onSuccess.
            apiResult = ApiResult.createSuccess(data);
            owner.cacheManager.postMessage(0);
        }

        // Any other profile failure reaches listener.onFail with the profile error.
        BandManagerImpl.notifyLoginResult(apiResult, listener);
    }
}
