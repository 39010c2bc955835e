/*
 * Static entry point for apps. Each call forwards to the AdiscopeSdk singleton, except
 * getNetworkVersion, which asks AdapterFactory. Because the singleton holds all state, callers
 * never pass an SDK instance around.
 */
package com.fendabex.adiscope.core;

import android.app.Activity;

import com.fendabex.adiscope.OptionSetter;
import com.fendabex.adiscope.interstitial.InterstitialAd;
import com.fendabex.adiscope.listener.AdiscopeInitializeListener;
import com.fendabex.adiscope.model.IUnitStatus;
import com.fendabex.adiscope.offerwall.OfferwallAd;
import com.fendabex.adiscope.reward.RewardedVideoAd;

public class Adiscope {

    /**
     * Credentials are read from the manifest metadata entries adiscope_media_id and
     * adiscope_media_secret.
     */
    public static void initialize(Activity activity, AdiscopeInitializeListener listener) {
        AdiscopeSdk.getInstance().initialize(activity, listener);
    }

    public static void initialize(Activity activity, String mediaId, String mediaSecret, AdiscopeInitializeListener listener) {
        // An empty callback tag leaves the tag off the full user id.
        AdiscopeSdk.getInstance().initialize(activity, mediaId, mediaSecret, "", listener);
    }

    public static void initialize(Activity activity, String mediaId, String mediaSecret, String callbackTag, AdiscopeInitializeListener listener) {
        AdiscopeSdk.getInstance().initialize(activity, mediaId, mediaSecret, callbackTag, listener);
    }

    /**
     * Returns null until initialization has succeeded, as do the rewarded-video and interstitial
     * getters below; the option setter is available at any time.
     */
    public static OfferwallAd getOfferwallAdInstance(Activity activity) {
        return AdiscopeSdk.getInstance().getOfferwallAd(activity);
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Activity activity) {
        return AdiscopeSdk.getInstance().getRewardedVideoAd(activity);
    }

    public static InterstitialAd getInterstitialAdInstance(Activity activity) {
        return AdiscopeSdk.getInstance().getInterstitialAd(activity);
    }

    public static OptionSetter getOptionSetterInstance(Activity activity) {
        return AdiscopeSdk.getInstance().getOptionSetter(activity);
    }

    public static boolean setUserId(String id) {
        // Always returns true; a changed id resets the rewarded-video mediator.
        return AdiscopeSdk.getInstance().setUserId(id);
    }

    public static void getUnitStatus(String unitId, IUnitStatus listener) {
        AdiscopeSdk.getInstance().getUnitStatus(unitId, listener);
    }

    public static boolean isInitialized() {
        return AdiscopeSdk.getInstance().isInitialized();
    }

    public static String getNetworkVersion() {
        return AdapterFactory.getNetworkVersions();
    }
}
