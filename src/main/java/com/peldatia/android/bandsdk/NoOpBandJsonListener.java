/*
 * Listener that ignores both outcomes, used where a token renewal runs with no caller waiting for
 * its result.
 */
package com.peldatia.android.bandsdk;

import com.peldatia.android.bandsdk.listener.BandJsonListener;

import org.json.JSONObject;

final class NoOpBandJsonListener implements BandJsonListener {

  NoOpBandJsonListener() {
  }

  @Override
  public final void onSuccess(JSONObject jsonObject) {
  }

  @Override
  public final void onError(JSONObject jsonObject) {
  }
}
