package com.fendabex.adiscope.mediation;

import android.app.Activity;

/**
 * This class created a base for {@link AbsMediationRewardedVideoAdAdapter events}
 * Third-party event entry while thrown
 * @param <I> Event listener class identifier that occurs during Initialiaze
 * @param <L> Event listener class identifier that occurs during Loading ad
 * @param <S> Event listener class identifier that occurs during Showing ad
 * @param <R> Event listener class identifier that occurs during ad rewarding
 */
public abstract class AbsMediationEventForwarder<I, L, S, R> {
    /**
     * The forwarder keeps one listener of each kind, so setting a new one replaces the previous;
     * events always go to whichever was set last.
     */
    protected Activity mActivity;
    protected String mUnitId;

    protected MediationEventForwardInterface.onInitListener initListener;
    protected MediationEventForwardInterface.onLoadListener loadListener;
    protected MediationEventForwardInterface.onShowListener showListener;

    /**
     * These network-side listeners are left for subclasses to create; the getters return null
     * until a subclass assigns them.
     */
    protected I networkInitListener;
    protected L networkLoadListener;
    protected S networkShowListener;
    protected R networkRewardListener;

    public I getNetworkInitListener() {
        return networkInitListener;
    }

    public L getNetworkLoadListener() {
        return networkLoadListener;
    }

    public S getNetworkShowListener() {
        return networkShowListener;
    }

    public R getNetworkRewardListener() {
        return networkRewardListener;
    }

    public AbsMediationEventForwarder(Activity activity) {
        mActivity = activity;
    }

    /**
     * @param listener listener
     */
    public void setInitListener(MediationEventForwardInterface.onInitListener listener) {
        initListener = listener;
    }

    /**
     * @param listener listener
     */
    public void setLoadListener(MediationEventForwardInterface.onLoadListener listener) {
        // The adapter replaces this on every loadAd call, so a late load event from an earlier
        // request reaches the newest listener.
        loadListener = listener;
    }

    /**
     * @param listener listener
     */
    public void setShowListener(MediationEventForwardInterface.onShowListener listener) {
        showListener = listener;
    }

    /**
     * Place ID Register
     * @param id id
     */
    public void setUnitId(String id) {
        // Set by showVideo before the ad is shown, so show events can be tied to the unit that
        // asked for them.
        mUnitId = id;
    }
}
