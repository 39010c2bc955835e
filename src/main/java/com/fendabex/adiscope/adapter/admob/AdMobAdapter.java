/*
 * Connects AdMob rewarded and interstitial ads to the mediation framework. For rewarded ads,
 * initialize starts the SDK through the inherited forwarder, loadPlacement reads unit_id and
 * child_yn from the network's server parameters and requests an ad whose result goes to the
 * forwarder's load listener, and showPlacement attaches the forwarder's show and reward callbacks;
 * isLoaded checks the inherited mRewardVideoMap by unit id. Interstitials use their own path:
 * initializeInterstitial must run first because it sets the activity and listener,
 * loadInterstitial caches each ad in mInterstitialMap by unit id, and showInterstitial plays it
 * and then empties that map. Both paths share createAdRequest, which changes AdMob's process-wide
 * request configuration.
 */
package com.fendabex.adiscope.adapter.admob;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.model.InterstitialInfo;
import com.fendabex.adiscope.core.model.UnitInfo;
import com.fendabex.adiscope.mediation.AbsMediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.interstitial.MediationInterstitialAdAdapter;
import com.fendabex.adiscope.mediation.interstitial.MediationInterstitialAdListener;
import com.fendabex.adiscope.mediation.reward.IMediationRewardedVideoAdListener;
import com.fendabex.adiscope.util.OpenLogger;
import com.fendabex.adiscope.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class AdMobAdapter extends AbsMediationRewardedVideoAdAdapter<AdMobMediationEventForwarder, RewardedAd> implements MediationInterstitialAdAdapter {

    /**
     * Empty, so the adapter asks the host for no runtime permissions; the same array instance is
     * returned on every call.
     */
    private final String[] dangerousPermissions = new String[]{};

    private static final String UNIT_ID = "unit_id";
    private static final String CHILD_YN = "child_yn";

    private boolean isInitializedInterstitial;
    private MediationInterstitialAdListener mInterstitialListener;
    /**
     * Interstitial ads ready to show, keyed by unit id; filled only by the load callback and
     * emptied by showInterstitial.
     */
    private final Map<String, InterstitialAd> mInterstitialMap = new HashMap<>();
    private static final long LOAD_TIMEOUT_SEC = 10L;
    private static final String OPT_MAX_AD_CONTENT_RATING = "max_ad_content_rating";

    @Override
    public void initialize(Activity activity, String mediaId, IMediationRewardedVideoAdListener listener, Bundle extras) {
        // Completion is reported later through the forwarder's init listener, not by this method
        // returning.
        super.initialize(activity, mediaId, listener, extras);
        MobileAds.initialize(activity, mForwarder.getNetworkInitListener());
    }

    @Override
    protected void loadPlacement(UnitInfo.NetworkMeta networkMeta) {
        // An absent unit_id or child_yn key yields null; a null child_yn is handled like an empty
        // value by createAdRequest.
        startLoadEventWaiter(networkMeta);

        final String adUnitId = (String) networkMeta.getServerParameters().get(UNIT_ID);
        final String childYN = (String) networkMeta.getServerParameters().get(CHILD_YN);

        AdRequest request = createAdRequest(childYN);

        // The outcome arrives later through the forwarder's load listener, not from this call.
        RewardedAd.load(mActivity, adUnitId, request, mForwarder.getNetworkLoadListener());
    }

    @Override
    protected void showPlacement(RewardedAd rewardedVideoAd, String placementID, UnitInfo.NetworkMeta networkMeta) {
        // The content callback is set before show so that open, close and show-failure events are
        // received from the start.
        rewardedVideoAd.setFullScreenContentCallback(mForwarder.getNetworkShowListener());
        rewardedVideoAd.show(mActivity, mForwarder.getNetworkRewardListener());
    }

    @Override
    public boolean isLoaded(UnitInfo.NetworkMeta networkMeta) {
        final String adUnitId = (String) networkMeta.getServerParameters().get(UNIT_ID);
        // An entry whose value is null counts as not loaded.
        return mRewardVideoMap.containsKey(adUnitId) && mRewardVideoMap.get(adUnitId) != null;
    }

    @Override
    public String[] getRequiredPermissions() {
        return dangerousPermissions;
    }

    // Only an explicit "NO" marks the user as not a child; empty leaves the tag unspecified.
    private AdRequest createAdRequest(String childYN) {
        // Three outcomes: "NO" gives tag 0 and rating MA; any other non-empty text, including "no"
        // since equals is case-sensitive, gives tag 1 and rating G; null or empty gives tag -1 and
        // rating G.
        int tagForChildDirectedTreatment = 0;
        String maxAdContentRating = "MA";
        if( !TextUtils.isEmpty(childYN) ){
            tagForChildDirectedTreatment = childYN.equals("NO") ? 0 : 1;
            if( tagForChildDirectedTreatment == 1 ) {
                maxAdContentRating = "G";
            }
        } else {
            tagForChildDirectedTreatment = -1;
            maxAdContentRating = "G";
        }
        RequestConfiguration.Builder builder = new RequestConfiguration.Builder();
        builder.setTagForChildDirectedTreatment(tagForChildDirectedTreatment);
        builder.setMaxAdContentRating(maxAdContentRating);
        RequestConfiguration conf = builder.build();
        // setRequestConfiguration is global to the AdMob SDK in this process, so these values
        // apply to every later request, rewarded or interstitial, until the next call replaces
        // them.
        MobileAds.setRequestConfiguration(conf);

        // The AdRequest itself carries no child settings; they travel only through the
        // configuration set just above.
        AdRequest request = new AdRequest.Builder().build();
        return request;
    }

    @Override
    public void initializeInterstitial(final Activity activity, final MediationInterstitialAdListener listener, Bundle extras) {
        // These two fields must be set before loadInterstitial or showInterstitial, which use them
        // without null checks.
        this.mActivity = activity;
        this.mInterstitialListener = listener;

        MobileAds.initialize(activity);
        isInitializedInterstitial = true;
    }

    private void removeRewardedInstance(String adUnitId) {
        mRewardVideoMap.remove(adUnitId);
    }

    @Override
    public boolean isInitializedInterstitial() {
        return isInitializedInterstitial;
    }

    @Override
    public void loadInterstitial(final InterstitialInfo.NetworkMeta networkMeta) {
        final String adUnitId = (String) networkMeta.getServerParameters().get(UNIT_ID);
        final String childYN = (String) networkMeta.getServerParameters().get(CHILD_YN);

        // A cached ad is reported as loaded at once and straight to the listener, on the caller's
        // thread, without a new request.
        if (mInterstitialMap.containsKey(adUnitId)) {
            mInterstitialListener.onAdLoaded(networkMeta);
        } else {
            AdRequest request = createAdRequest(childYN);
            // Each fresh load gets its own forwarder, which becomes the ad's content callback so
            // later show events carry this networkMeta.
            final AdMobInterstitialMediationEventForwarder forwarder = new AdMobInterstitialMediationEventForwarder(mActivity, mInterstitialListener, this, adUnitId);
            forwarder.setNetworkMeta(networkMeta);
            InterstitialAd.load(mActivity, adUnitId, request, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    super.onAdLoaded(ad);
                    OpenLogger.logw("admob.InterstitialAd.onAdLoaded. adUnitId: " + adUnitId);
                    ad.setFullScreenContentCallback(forwarder);
                    // Caching happens before the forwarder reports success, so a show triggered by
                    // that report finds the ad.
                    mInterstitialMap.put(adUnitId, ad);
                    forwarder.onAdLoaded(networkMeta);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                    OpenLogger.logw("admob.InterstitialAd.onAdFailedToLoad. adUnitId: " + adUnitId + ", errorCode: " + adError.getCode());
                    Bundle bundle = new Bundle();
                    bundle.putString("network_desc", adError.getMessage());
                    bundle.putInt("network_error_code", adError.getCode());
                    forwarder.onAdFailedToLoad(networkMeta, AdiscopeError.MEDIATION_ERROR, bundle);
                }
            });
        }
    }

    @Override
    public void showInterstitial(String placementId, InterstitialInfo.NetworkMeta networkMeta) {
        Bundle bundle = new Bundle();
        final String adUnitId = (String) networkMeta.getServerParameters().get(UNIT_ID);
        if (mInterstitialMap.containsKey(adUnitId)) {

            // The background check returns before the map is cleared, so a cached ad survives this
            // failure and can be shown later.
            if (Utils.isApplicationInForeground(mActivity) == false) {
                bundle.putString("network_desc", "interstitial.show was called when app is in background");
                mInterstitialListener.onAdFailedToShow(networkMeta, AdiscopeError.MEDIATION_ERROR, bundle);
                return;
            }

            InterstitialAd interstitialAd = mInterstitialMap.get(adUnitId);
            if (interstitialAd != null) {
                interstitialAd.show(mActivity);
            } else {
                bundle.putString("network_desc", "interstitial instant not loaded");
                mInterstitialListener.onAdFailedToShow(networkMeta, AdiscopeError.MEDIATION_ERROR, bundle);
            }
        } else {
            bundle.putString("network_desc", "interstitial instant not found");
            mInterstitialListener.onAdFailedToShow(networkMeta, AdiscopeError.INTERNAL_ERROR, bundle);
        }
        // Reached after a show or after either not-found failure, this drops every cached
        // interstitial for every unit id, so each later show needs a new load.
        mInterstitialMap.clear();
    }

    @Override
    public boolean isLoadedInterstitial(InterstitialInfo.NetworkMeta networkMeta) {
        // getInterstitialPlacementId returns the same unit_id key, so this is the lookup
        // loadInterstitial uses; a null value still counts as loaded here, unlike in isLoaded.
        String placementId = (String) networkMeta.getServerParameters().get(getInterstitialPlacementId());
        return mInterstitialMap.containsKey(placementId);
    }

    @Override
    protected AdMobMediationEventForwarder getMediationEventForwarder() {
        // Created once on first use with the current mActivity and reused afterwards.
        if (mForwarder == null) {
            mForwarder = new AdMobMediationEventForwarder(mActivity);
        }
        return mForwarder;
    }

    @Override
    public String getName() {
        return "admob";
    }

    @Override
    public String getVersionName() {
        return "20.2.0.0";
    }

    @Override
    public void onResume() {}

    @Override
    public void onPause() {}

    @Override
    public void onDestroy() {}

    @Override
    public void setAdiscopeTraceId(String traceId) {}

    @Override
    public String getPlacementIdKey() {
        return UNIT_ID;
    }

    @Override
    public String getInterstitialPlacementId() {
        return UNIT_ID;
    }

}
