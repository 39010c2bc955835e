/*
 * Callbacks a rewarded video adapter reports through: the initialization outcome, load results per
 * network meta, and show-time events that also carry a forAdVideoId string. Those events cover
 * failing to show, opening, clicking, closing and granting a RewardItem.
 */
package com.fendabex.adiscope.mediation.reward;

import android.os.Bundle;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.model.UnitInfo;
import com.fendabex.adiscope.mediation.AbsMediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.reward.RewardItem;

public interface IMediationRewardedVideoAdListener {
    /**
     * Initialization callbacks pass the adapter itself as an AbsMediationRewardedVideoAdAdapter,
     * so the receiver can tell which adapter finished; the failure variant adds an AdiscopeError.
     */
    void onInitializationSucceeded(AbsMediationRewardedVideoAdAdapter absMediationRewardedVideoAdAdapter);

    void onInitializationFailed(AbsMediationRewardedVideoAdAdapter absMediationRewardedVideoAdAdapter, AdiscopeError adiscopeError);

    void onAdLoaded(UnitInfo.NetworkMeta networkMeta);

    void onAdFailedToLoad(UnitInfo.NetworkMeta networkMeta, AdiscopeError adiscopeError, Bundle bundle);

    void onAdFailedToShow(String forAdVideoId, UnitInfo.NetworkMeta networkMeta, AdiscopeError adiscopeError, Bundle bundle);

    void onAdOpened(String forAdVideoId, UnitInfo.NetworkMeta networkMeta);

    void onClicked(String forAdVideoId, UnitInfo.NetworkMeta networkMeta);

    void onAdClosed(String forAdVideoId, UnitInfo.NetworkMeta networkMeta);

    void onRewarded(String forAdVideoId, UnitInfo.NetworkMeta networkMeta, RewardItem rewardItem);
}
