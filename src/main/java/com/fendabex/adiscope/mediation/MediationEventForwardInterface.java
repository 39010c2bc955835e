/*
 * Callback types a network forwarder uses to pass events back to the adapter: an init result, load
 * success with or without the loaded ad item, load failure, and show events including reward and
 * click.
 */
package com.fendabex.adiscope.mediation;

import android.os.Bundle;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.reward.RewardItem;

/**
 * Event Forward Interface
 */
public interface MediationEventForwardInterface {
    interface onInitListener {
        void onResultInit(boolean result);
    }

    interface onLoadListener<T> {
        void onSuccessLoad();
        void onSuccessLoad(T adItem);
        void onFailedLoad(AdiscopeError error, Bundle bundle);
    }

    interface onShowListener {
        void onAdOpened();
        void onAdShowFailed(AdiscopeError error, Bundle bundle);
        void onRewarded(RewardItem rewardItem);
        void onAdClosed();
        void onAdClick();
    }
}
