/*
 * Keeps the SDK's process-wide state: media and user identity strings, the activity given at
 * initialization, an initialized flag and one lazily created controller per ad format. initialize
 * records its arguments, starts the analytics and transaction reporters, then lets NetworkClient
 * finish setup. NetworkClient's callback sets the flag, and the ad getters return null until it is
 * true. One static lock guards creating the singleton, initializing and creating controllers. The
 * user id feeds the encoded ids built here, and getUnitStatus asks the server about a unit,
 * falling back to an offerwall endpoint.
 */
package com.fendabex.adiscope.core;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.adapter.RewardedVideoMediator;
import com.fendabex.adiscope.core.adapter.RewardedVideoProvider;
import com.fendabex.adiscope.core.analytics.AnalyticsReporter;
import com.fendabex.adiscope.core.device.AdiscopeLogger;
import com.fendabex.adiscope.core.interstitial.InterstitialAdController;
import com.fendabex.adiscope.core.network.NetworkClient;
import com.fendabex.adiscope.core.offerwall.OfferwallController;
import com.fendabex.adiscope.core.transaction.TransactionReporter;
import com.fendabex.adiscope.interstitial.InterstitialAd;
import com.fendabex.adiscope.listener.AdiscopeInitializeListener;
import com.fendabex.adiscope.model.IUnitStatus;
import com.fendabex.adiscope.model.UnitStatus;
import com.fendabex.adiscope.offerwall.OfferwallAd;
import com.fendabex.adiscope.reward.RewardedVideoAd;
import com.fendabex.adiscope.util.Utils;
import com.fendabex.adiscope.util.nrest.Callback;
import com.fendabex.adiscope.util.nrest.Executor;
import com.fendabex.adiscope.util.nrest.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AdiscopeSdk {
    private String mediaId = "";
    private String userId = "";
    private String appKey = "";
    private String appId = "";
    private String extra;
    private String childYn = "";
    private String callbackTag = "";
    private String udid = "";
    private String adid = "";
    private String guid = "";

    /**
     * Set only by initialize; getActivity returns it and hasActivity reports whether it has been
     * set.
     */
    private Activity activity;

    private OfferwallController offerwallAd;
    private RewardedVideoAd rewardedVideoAd;
    private InterstitialAdController interstitialAd;
    private AdiscopeOptionSetter optionSetter;

    /**
     * Shared by getInstance, initialize, isInitialized and the controller getters; Java monitors
     * are reentrant, so the getters can call isInitialized while already holding it.
     */
    private static final Object lock = new Object();
    private static AdiscopeSdk instance;

    /**
     * SDK intialize flag
     */
    private boolean initialized;

    /**
     * The instance is created on first use under the lock, so concurrent first calls still share
     * one object.
     */
    public static AdiscopeSdk getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new AdiscopeSdk();
            }

            return instance;
        }
    }

    public void initialize(Activity activity, AdiscopeInitializeListener listener) {
        try {
            PackageManager packageManager = activity.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);

            Bundle metaData = info.metaData;

            // String.valueOf accepts a numeric metadata value as well as a string. A missing entry
            // becomes the text "null", which Integer.parseInt in the five-argument initialize then
            // rejects with NumberFormatException.
            String mediaId = String.valueOf(metaData.get("adiscope_media_id"));
            String secretKey = metaData.getString("adiscope_media_secret");

            initialize(activity, mediaId, secretKey, listener);
        } catch (PackageManager.NameNotFoundException e) {
            AdiscopeLogger.errorWithThrowable("Failed to initialize", e);
        }

    }

    public void initialize(Activity activity, String mediaId, String secretKey, AdiscopeInitializeListener listener) {
        initialize(activity, mediaId, secretKey, "", listener);
    }

    public void initialize(Activity activity, String mediaId, String secretKey, String callbackTag, final AdiscopeInitializeListener listener) {
        AdiscopeLogger.info("input.initialize mediaId:" + mediaId + ", callbackTag:" + callbackTag);

        synchronized (lock) {
            // Only a finished, successful initialization takes this early exit: it reports true at
            // once and ignores the new arguments. After a failed setup, a new call runs the whole
            // setup again.
            if (initialized) {
                if (listener != null)
                    listener.onInitialized(true);
                return;
            }

            this.activity = activity;
            this.mediaId = mediaId;
            this.callbackTag = callbackTag;

            // mediaId must be a decimal integer; otherwise parsing throws here, before
            // NetworkClient is contacted.
            AnalyticsReporter.getInstance().initialize(activity.getApplicationContext(), Integer.parseInt(mediaId));
            TransactionReporter.getInstance().initialize(activity.getApplicationContext());

            AdiscopeLogger.debug("sdk version: " + Utils.getSdkVersion());

            AdiscopeInitializeListener cb = new AdiscopeInitializeListener() {
                @Override
                public void onInitialized(boolean success) {
                    // The flag follows the outcome NetworkClient reports, so a failed setup leaves
                    // it false and a later initialize call can retry.
                    AdiscopeSdk.this.initialized = success;

                    if (listener != null)
                        listener.onInitialized(success);
                }
            };

            NetworkClient.getInstance().init(activity, mediaId, secretKey, cb);
        }
    }

    public boolean isInitialized() {
        synchronized (lock) {
            return this.initialized;
        }
    }

    /**
     * The activity is used only when the controller is first created; later calls return the same
     * controller whatever activity they pass, and the rewarded-video and interstitial getters
     * behave the same way.
     */
    public OfferwallAd getOfferwallAd(Activity activity) {
        synchronized (lock) {
            if (!isInitialized()) return null;

            if (this.offerwallAd == null) {
                offerwallAd = new OfferwallController(activity);
            }

            return this.offerwallAd;
        }
    }

    public RewardedVideoAd getRewardedVideoAd(Activity activity) {
        synchronized (lock) {
            if (!isInitialized()) return null;

            if (rewardedVideoAd == null) {
                rewardedVideoAd = RewardedVideoProvider.getInstance().createAd(activity);
            }

            return rewardedVideoAd;
        }
    }

    public InterstitialAd getInterstitialAd(Activity activity) {
        synchronized (lock) {
            if (!isInitialized()) return null;

            if (this.interstitialAd == null) {
                interstitialAd = new InterstitialAdController(activity);
            }

            return this.interstitialAd;
        }
    }

    /**
     * Unlike the ad getters, this one needs no prior initialization.
     */
    public AdiscopeOptionSetter getOptionSetter(Activity activity) {
        synchronized (lock) {
            if (optionSetter == null) {
                optionSetter = new AdiscopeOptionSetter();
            }

            return optionSetter;
        }
    }

    public boolean setUserId(String userId) {
        AdiscopeLogger.info("input.setUserId userId:" + userId);

        // Only a different id resets the rewarded-video ad, and only when that object is a
        // RewardedVideoMediator; setting the same id again keeps its state. The method returns
        // true in every case.
        if (!this.userId.equals(userId)) {
            if (rewardedVideoAd != null && rewardedVideoAd instanceof RewardedVideoMediator) {
                ((RewardedVideoMediator) rewardedVideoAd).reset();
            }
            this.userId = userId;
        }

        return true;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getEncodedUserId() {
        // Encodes the platform-default bytes of the id without padding or line breaks; for example
        // "ab" gives "YWI" instead of "YWI=".
        return Base64.encodeToString(userId.getBytes(), Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public String getEncodedUserIdWithAppId() {
        return Base64.encodeToString(userId.getBytes(), Base64.NO_PADDING | Base64.NO_WRAP) + "|" + appId;
    }

    /**
     * Joins the parts with "|": user "ab", app id "7" and session "s1" give "YWI|7|s1", and a
     * callback tag "t" appends "|t".
     */
    private String buildFullUserId(String sessionId) {
        StringBuffer builder = new StringBuffer(getEncodedUserId());
        builder.append("|").append(appId).append("|").append(sessionId);

        if (!TextUtils.isEmpty(callbackTag)) {
            builder.append("|").append(callbackTag);
        }

        return builder.toString();
    }

    public String getEncodedFullUserId(String sessionId) {
        try {
            // URL encoding turns each "|" into "%7C", so the example becomes "YWI%7C7%7Cs1", and
            // any Base64 "+" or "/" is escaped too. Java always supports UTF-8, so the unencoded
            // fallback below is not expected to run.
            return URLEncoder.encode(buildFullUserId(sessionId), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            AdiscopeLogger.error("getEncodedFullUserId error : " + e);
            return buildFullUserId(sessionId);
        }
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getExtra() {
        return this.extra;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }


    public Activity getActivity() {
        return this.activity;
    }

    public boolean hasActivity() {
        return (this.activity != null);
    }


    public String getMediaId() {
        return mediaId;
    }

    public void getUnitStatus(String unitId, final IUnitStatus statusListener) {
        AdiscopeLogger.info("input.getUnitStatus : " + unitId);

        // Asks the unit-status endpoint first. Only a response that is not successful leads on to
        // the offerwall endpoint; a transport failure reports NETWORK_ERROR at once without trying
        // it.
        Executor<UnitStatus> executor = NetworkClient.getApi().getUnitStatus(unitId, mediaId);
        NetworkClient.getInstance().request(executor, new Callback<UnitStatus>() {
            @Override
            public void onResponse(Executor<UnitStatus> call, Response<UnitStatus> response) {
                if (response.isSuccessful()) {
                    UnitStatus unitStatus = response.body();
                    AdiscopeLogger.info("output.getUnitStatus : " + unitId + ", unitStatus : " + unitStatus);
                    // On success the listener gets a null error together with the body.
                    statusListener.onResult(null, unitStatus);
                } else {
                    Executor<UnitStatus> executor2 = NetworkClient.getApi().getOfferwallUnitStatus(unitId, mediaId);
                    NetworkClient.getInstance().request(executor2, new Callback<UnitStatus>() {
                        @Override
                        public void onResponse(Executor<UnitStatus> call2, Response<UnitStatus> response2) {
                            if (response2.isSuccessful()) {
                                UnitStatus unitStatus = response2.body();
                                AdiscopeLogger.info("output.getUnitStatus : " + unitId + ", unitStatus : " + unitStatus);
                                statusListener.onResult(null, unitStatus);
                            } else {
                                AdiscopeLogger.error("getUnitStatus onResponse fail : " + response2.errorBody());
                                AdiscopeLogger.info("output.getUnitStatus : " + unitId + ", " + AdiscopeError.INVALID_REQUEST);
                                // When both endpoints answer unsuccessfully, the listener gets
                                // INVALID_REQUEST and a freshly constructed UnitStatus rather than
                                // null.
                                statusListener.onResult(AdiscopeError.INVALID_REQUEST, new UnitStatus());
                            }
                        }

                        @Override
                        public void onFailure(Executor<UnitStatus> call, Throwable t) {
                            AdiscopeLogger.error("getUnitStatus onFailure : " + t);
                            AdiscopeLogger.info("output.getUnitStatus : " + unitId + ", " + AdiscopeError.NETWORK_ERROR);
                            statusListener.onResult(AdiscopeError.NETWORK_ERROR, new UnitStatus());
                        }
                    });
                }
            }

            @Override
            public void onFailure(Executor<UnitStatus> call, Throwable t) {
                AdiscopeLogger.error("getUnitStatus onFailure : " + t);
                AdiscopeLogger.info("output.getUnitStatus : " + unitId + ", " + AdiscopeError.NETWORK_ERROR);
                statusListener.onResult(AdiscopeError.NETWORK_ERROR, new UnitStatus());
            }
        });
    }

    public void setUseCloudFrontProxy(boolean b) {
        AdiscopeLogger.info("input.setUseCloudFrontProxy : " + b);
        // The flag is passed on as NetworkClient's CDN setting.
        NetworkClient.getInstance().setUseCdn(b);
    }

    public String getChildYn() {
        return childYn;
    }

    public void setChildYn(String childYn) {
        // Non-empty values are upper-cased, so "y" is stored as "Y"; null and empty strings are
        // stored as given.
        if (!TextUtils.isEmpty(childYn)) {
            childYn = childYn.toUpperCase();
        }
        this.childYn = childYn;
    }
}
