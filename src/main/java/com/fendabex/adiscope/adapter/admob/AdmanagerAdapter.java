/*
 * Mediates Google Ad Manager interstitials for the Adiscope SDK. initializeInterstitial stores the
 * activity and listener and starts MobileAds. loadInterstitial reads the unit id and child flag
 * from the meta's server parameters and applies a global request configuration; on success it
 * caches the ad in mInterstitialMap, keyed by unit id, with an
 * AdMobInterstitialMediationEventForwarder attached. showInterstitial shows the cached ad for that
 * id and then usually empties the cache, so each show needs a fresh load. Failures reach the
 * listener as a Bundle with network_desc and, for loads, network_error_code.
 */
package com.fendabex.adiscope.adapter.admob;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.model.InterstitialInfo;
import com.fendabex.adiscope.mediation.interstitial.MediationInterstitialAdAdapter;
import com.fendabex.adiscope.mediation.interstitial.MediationInterstitialAdListener;
import com.fendabex.adiscope.util.OpenLogger;
import com.fendabex.adiscope.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class AdmanagerAdapter implements MediationInterstitialAdAdapter {
    private static final String OPT_MAX_AD_CONTENT_RATING = "max_ad_content_rating";
    private static final String UNIT_ID = "ad_unit_id";
    private static final String CHILD_YN = "child_yn";

    private static final long LOAD_TIMEOUT_SEC = 10;

    private final String[] dangerousPermissions = {
    };
    /**
     * Holds at most one loaded ad per unit id; entries are added only by a successful load
     * callback, and isLoadedInterstitial checks key presence alone.
     */
    private final Map<String, InterstitialAd> mInterstitialMap = new HashMap<>();
    /**
     * Set true as soon as MobileAds.initialize has been called, without waiting for that call to
     * report completion.
     */
    private boolean isInitializedInterstitial;
    private MediationInterstitialAdListener mInterstitialListener;
    private Activity mActivity;

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void setAdiscopeTraceId(String id) {
    }

    @Override
    public void initializeInterstitial(Activity activity, MediationInterstitialAdListener listener, Bundle configuration) {
        // The activity and listener stored here are used by every later load and show, so this
        // must run before loadInterstitial or showInterstitial.
        mActivity = activity;
        mInterstitialListener = listener;

        MobileAds.initialize(mActivity);

        isInitializedInterstitial = true;
    }

    @Override
    public boolean isInitializedInterstitial() {
        return isInitializedInterstitial;
    }

    @Override
    public void loadInterstitial(InterstitialInfo.NetworkMeta meta) {
        final String adUnitId = (String) meta.getServerParameters().get(UNIT_ID);
        final String childYn = (String) meta.getServerParameters().get(CHILD_YN);

        // A unit id that is already cached skips the network request and reports success straight
        // away with the same meta; a missing unit id parameter gives a null key, which HashMap
        // accepts.
        if (mInterstitialMap.get(adUnitId) == null) {
            // createAdRequest also changes the process-wide MobileAds request configuration, so
            // the child flag of this load applies to any request made after it.
            AdManagerAdRequest request = createAdRequest(childYn);
            // A new forwarder per request, bound to this unit id, so events from this ad are
            // reported with the meta it was loaded for.
            AdMobInterstitialMediationEventForwarder forwarder = new AdMobInterstitialMediationEventForwarder(mActivity, mInterstitialListener, this, adUnitId);
            forwarder.setNetworkMeta(meta);

            AdManagerInterstitialAd.load(mActivity, adUnitId, request, new AdManagerInterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
                    super.onAdLoaded(interstitialAd);
                    OpenLogger.logw("admob.InterstitialAd.onAdLoaded. adUnitId: " + adUnitId);
                    // The forwarder becomes the full-screen callback before the ad is cached, so
                    // show and dismiss events from this ad reach it.
                    interstitialAd.setFullScreenContentCallback(forwarder);
                    mInterstitialMap.put(adUnitId, interstitialAd);

                    forwarder.onAdLoaded(meta);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    OpenLogger.logw("admob.InterstitialAd.onAdFailedToLoad. adUnitId: " + adUnitId + ", errorCode: " + loadAdError.getCode());

                    // The SDK's message and numeric code travel in the Bundle, while the Adiscope
                    // error kind for load failures is always MEDIATION_ERROR.
                    Bundle bundle = new Bundle();
                    bundle.putString("network_desc", loadAdError.getMessage());
                    bundle.putInt("network_error_code", loadAdError.getCode());
                    forwarder.onAdFailedToLoad(meta, AdiscopeError.MEDIATION_ERROR, bundle);
                }
            });

        } else {
            mInterstitialListener.onAdLoaded(meta);
        }
    }

    @Override
    public void showInterstitial(String placementType, InterstitialInfo.NetworkMeta meta) {
        Bundle bundle = new Bundle();
        final String adUnitId = (String) meta.getServerParameters().get(UNIT_ID);
        // Three failure outcomes: an absent key gives INTERNAL_ERROR, and an app in the background
        // or a null cached value gives MEDIATION_ERROR, each with its own network_desc text.
        if (mInterstitialMap.containsKey(adUnitId)) {
            if (!Utils.isApplicationInForeground(mActivity)) {
                bundle.putString("network_desc", "interstitial.show was called when app is in background");
                mInterstitialListener.onAdFailedToShow(meta, AdiscopeError.MEDIATION_ERROR, bundle);
                // This early return skips the clear below, so the ad stays cached and can be shown
                // once the app is back in the foreground.
                return;
            } else {
                InterstitialAd interstitialAd = mInterstitialMap.get(adUnitId);
                if (interstitialAd != null) {
                    interstitialAd.show(mActivity);
                } else {
                    bundle.putString("network_desc", "interstitial instant not loaded");
                    mInterstitialListener.onAdFailedToShow(meta, AdiscopeError.MEDIATION_ERROR, bundle);
                }
            }
        } else {
            bundle.putString("network_desc", "interstitial instant not found");
            mInterstitialListener.onAdFailedToShow(meta, AdiscopeError.INTERNAL_ERROR, bundle);
        }

        // Reached after a show attempt and after the null and not-found cases, and drops every
        // cached unit, not only this one; with units A and B loaded, showing A leaves
        // isLoadedInterstitial false for B as well.
        mInterstitialMap.clear();
    }

    @Override
    public boolean isLoadedInterstitial(InterstitialInfo.NetworkMeta meta) {
        final String adUnitId = (String) meta.getServerParameters().get(UNIT_ID);
        return mInterstitialMap.containsKey(adUnitId);
    }

    /**
     * Maps childYn to a child-directed tag and a maximum content rating: null or empty gives
     * UNSPECIFIED with G, exactly "NO" gives FALSE with MA, and any other text such as "YES" or
     * "no" gives TRUE with G.
     */
    private AdManagerAdRequest createAdRequest(String childYn) {
        int tag = RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED;
        String adContentRating = "G";
        if (!TextUtils.isEmpty(childYn)) {
            if (childYn.equals("NO")) {
                adContentRating = "MA";
                tag = RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE;
            } else {
                tag = RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE;
            }
        }

        RequestConfiguration.Builder builder = new RequestConfiguration.Builder();
        builder.setTagForChildDirectedTreatment(tag);
        builder.setMaxAdContentRating(adContentRating);
        RequestConfiguration requestConfiguration = builder.build();
        MobileAds.setRequestConfiguration(requestConfiguration);

        // The request itself carries no options; the child settings take effect through the global
        // configuration set just above.
        return new AdManagerAdRequest.Builder().build();
    }

    /**
     * Returns the server-parameter key under which the unit id is stored, not a unit id.
     */
    @Override
    public String getInterstitialPlacementId() {
        return UNIT_ID;
    }

    @Override
    public String getName() {
        return "admanager";
    }

    @Override
    public String getVersionName() {
        return "20.2.0.0";
    }

}
