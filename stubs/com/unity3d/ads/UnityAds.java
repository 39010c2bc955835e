// Stand-in for the Unity Ads 3.x SDK: initialize succeeds and load makes a placement ready at
// once (no network traffic); show plays it to completion. Callbacks run on the main looper.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class UnityAds {
    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    public enum UnityAdsError {
        NOT_INITIALIZED, SHOW_ERROR
    }

    public enum UnityAdsInitializationError {
        INVALID_ARGUMENT
    }

    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static final Set<IUnityAdsListener> sListeners = new LinkedHashSet<>();
    private static final Set<String> sReadyPlacements = new HashSet<>();
    private static boolean sInitialized;

    public static void addListener(IUnityAdsListener listener) {
        if (listener != null) {
            sListeners.add(listener);
        }
    }

    /**
     * testMode and enablePerPlacementLoad are ignored, and any non-empty game id initializes.
     */
    public static void initialize(Context context, final String gameId, boolean testMode,
                                  boolean enablePerPlacementLoad,
                                  final IUnityAdsInitializationListener listener) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(gameId)) {
                    if (listener != null) {
                        listener.onInitializationFailed(UnityAdsInitializationError.INVALID_ARGUMENT,
                                "empty game id");
                    }
                    return;
                }
                sInitialized = true;
                if (listener != null) {
                    listener.onInitializationComplete();
                }
            }
        });
    }

    public static void load(final String placementId, final IUnityAdsLoadListener listener) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!sInitialized || TextUtils.isEmpty(placementId)) {
                    if (listener != null) {
                        listener.onUnityAdsFailedToLoad(placementId);
                    }
                    return;
                }
                sReadyPlacements.add(placementId);
                for (IUnityAdsListener l : new LinkedHashSet<>(sListeners)) {
                    l.onUnityAdsReady(placementId);
                }
                if (listener != null) {
                    listener.onUnityAdsAdLoaded(placementId);
                }
            }
        });
    }

    public static boolean isReady(String placementId) {
        return sReadyPlacements.contains(placementId);
    }

    public static void show(Activity activity, final String placementId) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                Set<IUnityAdsListener> listeners = new LinkedHashSet<>(sListeners);
                if (!sInitialized || !sReadyPlacements.remove(placementId)) {
                    UnityAdsError error = sInitialized ? UnityAdsError.SHOW_ERROR : UnityAdsError.NOT_INITIALIZED;
                    for (IUnityAdsListener l : listeners) {
                        l.onUnityAdsError(error, "placement " + placementId + " is not ready");
                    }
                    return;
                }
                for (IUnityAdsListener l : listeners) {
                    l.onUnityAdsStart(placementId);
                }
                for (IUnityAdsListener l : listeners) {
                    // Every shown ad finishes as COMPLETED; the SDK reports SKIPPED when the user
                    // skips and ERROR when playback fails.
                    l.onUnityAdsFinish(placementId, FinishState.COMPLETED);
                }
            }
        });
    }
}
