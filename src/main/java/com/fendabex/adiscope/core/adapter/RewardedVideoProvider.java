/*
 * A lazily created, process-wide provider that builds a new RewardedVideoMediator for each
 * createAd call. getInstance is synchronized, so concurrent first calls still create only one
 * provider.
 */
package com.fendabex.adiscope.core.adapter;

import android.app.Activity;

import com.fendabex.adiscope.reward.RewardedVideoAd;

/**
 * Creates the rewarded video implementation handed to the app.
 */
public class RewardedVideoProvider {
    private static RewardedVideoProvider instance;

    public static synchronized RewardedVideoProvider getInstance() {
        if (instance == null) {
            instance = new RewardedVideoProvider();
        }
        return instance;
    }

    private RewardedVideoProvider() {
    }

    public RewardedVideoAd createAd(Activity activity) {
        return new RewardedVideoMediator(activity);
    }
}
