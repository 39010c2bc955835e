// Stand-in for the Vungle 6.x SDK: init succeeds and loadAd makes a placement playable at once
// (no network traffic); playAd plays it to completion. Callbacks run on the main looper.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Set;

public class Vungle {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static final Set<String> sLoadedPlacements = new HashSet<>();
    private static volatile boolean sInitialized;
    private static String sIncentivizedUserId;

    /**
     * The app id and context are ignored, so init succeeds for any value.
     */
    public static void init(String appId, Context context, final InitCallback callback) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                sInitialized = true;
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static void loadAd(final String placementId, final LoadAdCallback callback) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!sInitialized || TextUtils.isEmpty(placementId)) {
                    if (callback != null) {
                        callback.onError(placementId, new VungleException(!sInitialized
                                ? VungleException.VUNGLE_NOT_INTIALIZED : VungleException.PLACEMENT_NOT_FOUND));
                    }
                    return;
                }
                sLoadedPlacements.add(placementId);
                if (callback != null) {
                    callback.onAdLoad(placementId);
                }
            }
        });
    }

    public static boolean canPlayAd(String placementId) {
        return sInitialized && sLoadedPlacements.contains(placementId);
    }

    public static void setIncentivizedFields(String userId, String title, String body,
                                             String keepWatching, String close) {
        // Only the user id is kept; the dialog texts, which the SDK shows when a rewarded ad is
        // closed early, are dropped.
        sIncentivizedUserId = userId;
    }

    public static void playAd(final String placementId, AdConfig config, final PlayAdCallback callback) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (!canPlayAd(placementId)) {
                    callback.onError(placementId, new VungleException(!sInitialized
                            ? VungleException.VUNGLE_NOT_INTIALIZED : VungleException.PLACEMENT_NOT_FOUND));
                    return;
                }
                sLoadedPlacements.remove(placementId);
                callback.onAdStart(placementId);
                // Every play is rewarded and completed with no click, whereas in the SDK a user
                // may close the ad early and get neither.
                callback.onAdRewarded(placementId);
                callback.onAdEnd(placementId, true, false);
                callback.onAdEnd(placementId);
            }
        });
    }
}
