/*
 * Contract an interstitial network adapter fulfils on top of the general mediation adapter: it is
 * set up with an activity, a listener and a bundle, reports whether it is initialized, and loads,
 * checks and shows ads keyed by a network meta.
 */
package com.fendabex.adiscope.mediation.interstitial;

import android.app.Activity;
import android.os.Bundle;

import com.fendabex.adiscope.core.model.InterstitialInfo;
import com.fendabex.adiscope.mediation.IMediationAdapter;

public interface MediationInterstitialAdAdapter extends IMediationAdapter {
    void initializeInterstitial(Activity activity, MediationInterstitialAdListener listener, Bundle bundle);

    boolean isInitializedInterstitial();

    void loadInterstitial(InterstitialInfo.NetworkMeta networkMeta);

    String getInterstitialPlacementId();

    boolean isLoadedInterstitial(InterstitialInfo.NetworkMeta networkMeta);

    void showInterstitial(String forAdVideoId, InterstitialInfo.NetworkMeta networkMeta);
}
