/*
 * Relays events for one AdMob interstitial to the mediation listener, each delivered on the UI
 * thread through activity.runOnUiThread. AdMobAdapter creates one per load request, calls
 * onAdLoaded or onAdFailedToLoad itself from the load callback, and sets this object as the ad's
 * full-screen callback so AdMob calls the show-side overrides directly. Show-side events carry the
 * networkMeta field, so setNetworkMeta must be called before the ad is shown; otherwise null is
 * passed on. When listener is null, every event is dropped without notice.
 */
package com.fendabex.adiscope.adapter.admob;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.model.InterstitialInfo;
import com.fendabex.adiscope.mediation.interstitial.MediationInterstitialAdAdapter;
import com.fendabex.adiscope.mediation.interstitial.MediationInterstitialAdListener;
import com.fendabex.adiscope.util.OpenLogger;

public class AdMobInterstitialMediationEventForwarder extends FullScreenContentCallback {

    private Activity activity;
    private MediationInterstitialAdListener listener;
    private MediationInterstitialAdAdapter adapter;
    /**
     * Records the outcome of the latest load result passed to this forwarder: true after
     * onAdLoaded, false after onAdFailedToLoad.
     */
    private boolean interstitialLoaded = false;
    /**
     * Stored by setUnitId; adUnitId, given to the constructor, is the value used in log lines.
     */
    private String unitId;
    private InterstitialInfo.NetworkMeta networkMeta;
    private String adUnitId;

    public AdMobInterstitialMediationEventForwarder(Activity activity, MediationInterstitialAdListener listener, MediationInterstitialAdAdapter adapter, String adUnitId) {
        this.activity = activity;
        this.listener = listener;
        this.adapter = adapter;
        this.adUnitId = adUnitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setNetworkMeta (InterstitialInfo.NetworkMeta networkMeta) {
        this.networkMeta = networkMeta;
    }

    void setInterstitialLoaded(boolean interstitialLoaded) {
        this.interstitialLoaded = interstitialLoaded;
    }

    boolean isInterstitialLoaded() {
        return interstitialLoaded;
    }

    @Override
    public void onAdFailedToShowFullScreenContent(final AdError adError) {
        super.onAdFailedToShowFullScreenContent(adError);

        // Unlike a load failure, this bundle carries the network name and AdMob's message but no
        // error code.
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    bundle.putString("network", adapter.getName());
                    bundle.putString("network_desc", adError.getMessage());
                    listener.onAdFailedToShow(networkMeta, AdiscopeError.MEDIATION_ERROR, bundle);
                }
            });
        }
    }

    @Override
    public void onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent();
        OpenLogger.logw("admob.InterstitialAd.onAdOpened. adUnitId: " + adUnitId);
        // AdMob's showed event is passed on to the listener as an opened event.
        onAdOpened(networkMeta);
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();
        OpenLogger.logw("admob.InterstitialAd.onAdClosed. adUnitId: " + adUnitId);
        // Dismissal is passed on as closed, tagged with the stored networkMeta.
        onAdClosed(networkMeta);
    }

    @Override
    public void onAdImpression() {
        super.onAdImpression();
    }

    /**
     * The flag is set at once on the calling thread, while the listener hears of the load later on
     * the UI thread.
     */
    public void onAdLoaded(final InterstitialInfo.NetworkMeta networkMeta) {
        interstitialLoaded = true;
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Uses the parameter, which shadows the networkMeta field.
                    listener.onAdLoaded(networkMeta);
                }
            });
        }
    }

    public void onAdFailedToLoad(final InterstitialInfo.NetworkMeta networkMeta, final AdiscopeError adError, final Bundle errorParams) {
        interstitialLoaded = false;
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailedToLoad(networkMeta, adError, errorParams);
                }
            });
        }
    }

    public void onAdOpened(final InterstitialInfo.NetworkMeta networkMeta) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onAdOpened(networkMeta);
                }
            });
        }
    }

    public void onAdClosed(final InterstitialInfo.NetworkMeta networkMeta) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onAdClosed(networkMeta);
                }
            });
        }
    }
}
