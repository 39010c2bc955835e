package com.fendabex.adiscope.interstitial;

/**
 * This class provides mediation interstitial (full screen ad).
 * If you want to use Mediat interstitial, Use this Api
 * Contact support to get new Placement id.
 */
public interface InterstitialAd {
    /**
     * This method will set the interstitial listener
     * @param interstitialAdListener
     */
    void setInterstitialAdListener(InterstitialAdListener interstitialAdListener);

    /**
     * Screen loading is fully completed.
     * @param unitId unitId
     * @return is loaded beforehand
     */
    boolean isLoaded(String unitId);

    /**
     * Screen load.
     * @param unitId unitId
     */
    void load(String unitId);

    /**
     * Opens the interstitial
     * @return true if the interstitial ad opens successfully.
     */
    boolean show();
}
