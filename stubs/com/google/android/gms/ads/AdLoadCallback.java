// Stand-in for the Google Mobile Ads SDK (AdMob / Ad Manager): only on Google's Maven repository;
// serves no ads and makes no network requests.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Base of the load callbacks of every ad format. */
public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    /**
     * The stand-in's load, shared by the ad formats: posts the ad to the main looper, or the failure
     * the real SDK gives a request without an ad unit id (an invalid request, code 1).
     */
    public static <AdT> void deliver(String adUnitId, final AdLoadCallback<AdT> callback, final AdT ad) {
        final LoadAdError error = adUnitId == null || adUnitId.length() == 0
                ? new LoadAdError(1, "Invalid request: missing ad unit id.") : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onAdFailedToLoad(error);
                } else {
                    callback.onAdLoaded(ad);
                }
            }
        });
    }
}
