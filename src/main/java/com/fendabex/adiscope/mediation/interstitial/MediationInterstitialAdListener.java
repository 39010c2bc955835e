/*
 * Callbacks an interstitial adapter reports through, each carrying the network meta of the ad
 * concerned; the two failure callbacks also pass an AdiscopeError and a Bundle.
 */
package com.fendabex.adiscope.mediation.interstitial;

import android.os.Bundle;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.model.InterstitialInfo;

public interface MediationInterstitialAdListener {
    void onAdLoaded(InterstitialInfo.NetworkMeta networkMeta);

    void onAdFailedToLoad(InterstitialInfo.NetworkMeta networkMeta, AdiscopeError adiscopeError, Bundle bundle);

    void onAdFailedToShow(InterstitialInfo.NetworkMeta networkMeta, AdiscopeError adiscopeError, Bundle bundle);

    void onAdOpened(InterstitialInfo.NetworkMeta networkMeta);

    void onAdClosed(InterstitialInfo.NetworkMeta networkMeta);
}
