/*
 * Rewarded video contract: load and check are keyed by unit id, while show takes no unit id.
 */
package com.fendabex.adiscope.reward;

public interface RewardedVideoAd {
    void load(String unitId);

    boolean isLoaded(String unitId);

    boolean show();

    void setRewardedVideoAdListener(RewardedVideoAdListener rewardedVideoAdListener);
}
