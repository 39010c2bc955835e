/*
 * Interstitial load and show callbacks. The two load callbacks carry no unit id; open, close and
 * show failure name the unit.
 */
package com.fendabex.adiscope.interstitial;

import com.fendabex.adiscope.AdiscopeError;

public interface InterstitialAdListener {
    void onInterstitialAdLoaded();

    void onInterstitialAdFailedToLoad(AdiscopeError error);

    void onInterstitialAdOpened(String unitId);

    void onInterstitialAdClosed(String unitId);

    void onInterstitialAdFailedToShow(String unitId, AdiscopeError error);
}
