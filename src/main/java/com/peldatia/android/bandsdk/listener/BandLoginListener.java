package com.peldatia.android.bandsdk.listener;

import org.json.JSONObject;

/**
 * Callback for the login flow.
 */
public interface BandLoginListener {
    void onSuccess();

    void onFail(JSONObject error);

    /**
     * A cancel is reported apart from a failure and carries no error.
     */
    void onCancel();
}
