package com.fendabex.adiscope.reward;

/**
 * The reward granted for a watched rewarded video.
 */
public interface RewardItem {
    String getType();

    /**
     * The amount is a whole number; the type is a free string.
     */
    long getAmount();
}
