/*
 * Rewarded video callbacks, each naming the unit. onRewarded is a separate callback from close and
 * carries the granted RewardItem.
 */
package com.fendabex.adiscope.reward;

import com.fendabex.adiscope.AdiscopeError;

public interface RewardedVideoAdListener {
    void onRewardedVideoAdLoaded(String unitId);

    void onRewardedVideoAdFailedToLoad(String unitId, AdiscopeError error);

    void onRewardedVideoAdOpened(String unitId);

    void onRewardedVideoAdClosed(String unitId);

    void onRewarded(String unitId, RewardItem rewardItem);

    void onRewardedVideoAdFailedToShow(String unitId, AdiscopeError error);
}
