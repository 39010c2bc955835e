package com.peldatia.android.bandsdk.listener;

import org.json.JSONObject;

/**
 * Callback for calls that answer with a JSON result.
 */
public interface BandJsonListener {
    /**
     * Both outcomes carry a JSON object; errors also arrive as JSON.
     */
    void onSuccess(JSONObject response);

    void onError(JSONObject error);
}
