/*
 * Contract for a rewarded video network adapter: it is initialized with an activity, placement id,
 * listener and bundle, then loads, checks and shows ads per network meta, and the show call also
 * takes a video id string.
 */
package com.fendabex.adiscope.mediation.reward;

import android.app.Activity;
import android.os.Bundle;

import com.fendabex.adiscope.core.model.UnitInfo;
import com.fendabex.adiscope.mediation.IMediationAdapter;

public interface IMediationRewardedVideoAdAdapter extends IMediationAdapter {
    void initialize(Activity activity, String placementId, IMediationRewardedVideoAdListener listener, Bundle bundle);

    boolean isInitialized();

    boolean isLoaded(UnitInfo.NetworkMeta networkMeta);

    void loadAd(UnitInfo.NetworkMeta networkMeta);

    String getPlacementIdKey();

    String[] getRequiredPermissions();

    void showVideo(String forAdVideoId, UnitInfo.NetworkMeta networkMeta);
}
