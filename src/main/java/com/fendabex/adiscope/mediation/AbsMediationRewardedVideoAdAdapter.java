/*
 * Base for rewarded video adapters that drives one network SDK through a forwarder: subclasses
 * supply the forwarder, the placement load and the actual show, while this class turns forwarder
 * events into calls on the mediation listener. Initialization installs an init listener and starts
 * a timeout waiter that reports failure if no init result arrives in time. Loads run one at a
 * time: a request loads at once when the queue is empty; otherwise its placement id waits in the
 * queue, and the next head starts after each load result. Loaded ad objects are kept per placement
 * id and removed when shown or failed, and closing an ad queues a reload of the same placement.
 */
package com.fendabex.adiscope.mediation;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.fendabex.adiscope.AdiscopeDescription;
import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.model.UnitInfo;
import com.fendabex.adiscope.mediation.reward.IMediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.reward.IMediationRewardedVideoAdListener;
import com.fendabex.adiscope.reward.RewardItem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * This class an abstract class to implement the Adapter.
 * When creating a new Mediation Adaptor Extends This class you can use it.
 * @param <T> inherit value in {@link AbsMediationEventForwarder events}
 * @param <RV> Networks are mounted on the SDK.
 */
public abstract class AbsMediationRewardedVideoAdAdapter<T extends AbsMediationEventForwarder, RV> implements IMediationRewardedVideoAdAdapter {
    protected boolean initialized;
    protected Activity mActivity;
    protected IMediationRewardedVideoAdListener mMediationRewardedVideoAdListener;
    /**
     * The network-specific forwarder returned by getMediationEventForwarder; init, load and show
     * listeners are replaced on it, so only the most recently set listener of each kind receives
     * events.
     */
    protected T mForwarder;
    protected String mAdiscopeTraceId;
    /**
     * Created on the first startLoadEventWaiter call and reused after that.
     */
    private LoadEventWaiter mLoadEventWaiter;
    /**
     * Loaded network ad objects keyed by placement id; filled by onSuccessLoad(RV) and cleared on
     * load failure, show, open and show failure.
     */
    protected HashMap<String, RV> mRewardVideoMap = new HashMap<>();
    /**
     * Placement ids waiting to load one after another; the head is the placement whose load is in
     * flight, and each load result polls it off.
     */
    protected ConcurrentLinkedQueue<String> mLoadQueue = new ConcurrentLinkedQueue<>();
    /**
     * Placement ids requested through loadAd; only these produce onAdLoaded or onAdFailedToLoad,
     * so reloads started after a close load without any callback.
     */
    protected Set<String> mCallbackSet = new HashSet<>();
    /**
     * Latest meta for each queued placement id, read when that id reaches the head.
     */
    private HashMap<String, UnitInfo.NetworkMeta> mQueuedMetaMap = new HashMap<>();
    /**
     * Waiter delay in milliseconds; Bundle.getInt gives 0 when the key is missing, which makes the
     * waiter fire as soon as the main looper reaches it.
     */
    private int mNetworkTimeout;

    /**
     * Bundle keys used when reporting load and show failures and timeouts to the mediation
     * listener.
     */
    public final static String PARAM_KEY_PLACEMENT_ID = "placement_id";

    public final static String PARAM_KEY_DESC = "desc";
    public final static String PARAM_KEY_NETWORK_ERROR_CODE = "network_error_code";
    public final static String PARAM_KEY_NETWORK_DESC = "network_desc";
    public final static String PARAM_KEY_NETWORK = "network";
    public final static String PARAM_KEY_NETWORK_VERSION = "networkVersion";
    public final static String PARAM_KEY_NETWORK_TIMEOUT = "networkTimeout";
    public final static String PARAM_KEY_TRACE_ID = "adiscopeTraceId";

    @Override
    public void initialize(Activity activity, String unitId, IMediationRewardedVideoAdListener mediationRewardedVideoAdListener, Bundle serverParameters) {
        mActivity = activity;
        mMediationRewardedVideoAdListener = mediationRewardedVideoAdListener;
        mForwarder = getMediationEventForwarder();
        // Read before the waiter starts below, because the waiter's delay is this value.
        mNetworkTimeout = serverParameters.getInt(PARAM_KEY_NETWORK_TIMEOUT);

        mForwarder.setInitListener(new MediationEventForwardInterface.onInitListener() {
            @Override
            public void onResultInit(boolean init) {
                // The init waiter is destroyed as soon as an init result arrives.
                destroyLoadEventWaiter();
                initialized = init;
                if (init) {
                    mMediationRewardedVideoAdListener.onInitializationSucceeded(AbsMediationRewardedVideoAdAdapter.this);
                }
                else {
                    mMediationRewardedVideoAdListener.onInitializationFailed(AbsMediationRewardedVideoAdAdapter.this,
                            AdiscopeError.SERVER_SETTING_ERROR);
                }
            }
        });
        // A null meta marks this as an init wait: if no init result arrives within mNetworkTimeout
        // ms, the waiter reports onInitializationFailed. It runs after mActivity is set, because
        // the waiter's Handler is built on that activity's main looper.
        startLoadEventWaiter(null);
    }

    /**
     * The Placement ID that was successfully implemented when the ad loaded.
     * This method is to be used when loading the next Placement ID.
     * @param networkMeta networkMeta
     */
    protected void reloadAd(UnitInfo.NetworkMeta networkMeta) {
        // Any exception, such as a null meta or a placement id that is not a String, is caught, so
        // a failed reload reports nothing.
        try {
            String placementId = (String) networkMeta.getServerParameters().get(getPlacementIdKey());
            // With nothing queued the load starts at once, yet the id is still enqueued, so it
            // stands at the head while loading and the next load result polls it off. Example:
            // with an empty queue, reloadAd(A) loads A and leaves [A]; a loadAd(B) then finds the
            // queue non-empty and waits behind A.
            if (mLoadQueue.isEmpty()) {
                loadPlacement(networkMeta);
            }
            enqueue(placementId, networkMeta);
        } catch (Exception e) {
            // empty
        }
    }

    private void enqueue(String placementId, UnitInfo.NetworkMeta networkMeta) {
        // Duplicate placement ids are kept out, so each placement waits in the queue at most
        // once; its latest meta is the one it loads with.
        mQueuedMetaMap.put(placementId, networkMeta);
        if (!mLoadQueue.contains(placementId)) {
            mLoadQueue.add(placementId);
        }
    }

    /**
     * Add a Callback when the ad load.
     * @param networkMeta networkMeta
     * @return event
     */
    protected MediationEventForwardInterface.onLoadListener createLoadListener(final UnitInfo.NetworkMeta networkMeta) {
        // Read once, so every callback below refers to this meta's placement id.
        final String placementId = (String) networkMeta.getServerParameters().get(getPlacementIdKey());
        return new MediationEventForwardInterface.onLoadListener<RV>() {
            @Override
            public void onSuccessLoad() {
                // A network success counts only if isLoaded agrees; otherwise it goes through the
                // failure path with LOAD_FAILED.
                if (isLoaded(networkMeta)) {
                    // Cancels any pending waiter timeout so the waiter does not also report on
                    // this load.
                    destroyLoadEventWaiter();
                    if (mCallbackSet.contains(placementId)) {
                        mMediationRewardedVideoAdListener.onAdLoaded(networkMeta);
                    }
                    // Drops the current queue head, which is this placement when it was started
                    // from the queue; on an empty queue poll returns null and changes nothing.
                    mLoadQueue.poll();
                    mCallbackSet.remove(placementId);

                    // Starts the next waiting placement, so loads stay strictly one at a time.
                    loadQueueHead();
                }
                else {
                    Bundle bundle = new Bundle();
                    bundle.putString(PARAM_KEY_DESC, AdiscopeDescription.LOAD_FAILED);
                    onFailedLoad(AdiscopeError.MEDIATION_ERROR, bundle);
                }
            }

            @Override
            public void onSuccessLoad(RV adItem) {
                // Stored before the shared success path, so a later showVideo can find the item
                // under this placement id.
                mRewardVideoMap.put(placementId, adItem);
                onSuccessLoad();
            }

            @Override
            public void onFailedLoad(AdiscopeError error, Bundle bundle) {
                // Same bookkeeping as success: cancel the waiter, report only requested
                // placements, pop the head, forget any stored item, then start the next.
                destroyLoadEventWaiter();
                if (mCallbackSet.contains(placementId)) {
                    mMediationRewardedVideoAdListener.onAdFailedToLoad(networkMeta, error, bundle);
                }
                mLoadQueue.poll();
                mRewardVideoMap.remove(networkMeta.getServerParameters().get(getPlacementIdKey()));
                mCallbackSet.remove(placementId);
                loadQueueHead();
            }
        };
    }

    /**
     * The placement now at the queue head, if any, starts loading with its own listener.
     */
    private void loadQueueHead() {
        // Peek rather than poll: the id stays at the head until its own load result polls it.
        String nextQueue = mLoadQueue.peek();
        if (nextQueue != null) {
            UnitInfo.NetworkMeta nextMeta = mQueuedMetaMap.get(nextQueue);
            // The listener is installed before loading, so the result is tied to this placement's
            // meta.
            mForwarder.setLoadListener(createLoadListener(nextMeta));
            loadPlacement(nextMeta);
        }
    }

    /**
     * createShowListener
     * @param unitId unitId
     * @param networkMeta networkMeta
     */
    protected MediationEventForwardInterface.onShowListener createShowListener(final String unitId,
                                                                               final UnitInfo.NetworkMeta networkMeta) {
        return new MediationEventForwardInterface.onShowListener() {
            @Override
            public void onAdOpened() {
                // Once opened the item is spent; the removal does nothing when showVideo already
                // removed it.
                mRewardVideoMap.remove(networkMeta.getServerParameters().get(getPlacementIdKey()));
                mMediationRewardedVideoAdListener.onAdOpened(unitId, networkMeta);
            }

            @Override
            public void onAdShowFailed(AdiscopeError error, Bundle bundle) {
                mRewardVideoMap.remove(networkMeta.getServerParameters().get(getPlacementIdKey()));
                showFail(unitId, networkMeta, error, bundle);
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                mMediationRewardedVideoAdListener.onRewarded(unitId, networkMeta, rewardItem);
            }

            @Override
            public void onAdClosed() {
                mMediationRewardedVideoAdListener.onAdClosed(unitId, networkMeta);
                // Reloads the same placement so it is ready for the next show; the reload is not
                // in mCallbackSet unless loadAd asks again, so the listener hears nothing about
                // it.
                reloadAd(networkMeta);
            }

            @Override
            public void onAdClick() {
                mMediationRewardedVideoAdListener.onClicked(unitId, networkMeta);
            }
        };
    }

    /**
     * Load data form network
     * @param networkMeta networkMeta
     */
    @Override
    public void loadAd(UnitInfo.NetworkMeta networkMeta) {
        String placementId = (String) networkMeta.getServerParameters().get(getPlacementIdKey());
        // A null or empty placement id is a server setting error, reported at once without
        // loading.
        if (!TextUtils.isEmpty(placementId)) {
            // Already loaded: success is reported right away and nothing is loaded again.
            if (!isLoaded(networkMeta)) {
                // Marks the placement so its load result, or a waiter timeout, is passed to the
                // listener.
                mCallbackSet.add(placementId);
                // If a queued load is running, this request waits in the queue and gets its own
                // listener when it starts.
                if (mLoadQueue.isEmpty()) {
                    mForwarder.setLoadListener(createLoadListener(networkMeta));
                    loadPlacement(networkMeta);
                } else {
                    enqueue(placementId, networkMeta);
                }
            }
            else {
                mMediationRewardedVideoAdListener.onAdLoaded(networkMeta);
            }
        }
        else {
            Bundle bundle = new Bundle();
            bundle.putString(PARAM_KEY_DESC, AdiscopeDescription.NETWORK_LOAD_PLACEMENT_EMPTY);
            mMediationRewardedVideoAdListener.onAdFailedToLoad(networkMeta, AdiscopeError.SERVER_SETTING_ERROR, bundle);
        }
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void showVideo(String unitId, UnitInfo.NetworkMeta networkMeta) {
        // Listener and unit id go onto the forwarder before the show starts, so the show events
        // carry this unit id and meta.
        mForwarder.setShowListener(createShowListener(unitId, networkMeta));
        mForwarder.setUnitId(unitId);
        String placementId = (String) networkMeta.getServerParameters().get(getPlacementIdKey());
        // Fetched before the check because the item is removed from the map before showPlacement
        // runs.
        RV rewardedVideo = mRewardVideoMap.get(placementId);
        if(isLoaded(networkMeta)) {
            mRewardVideoMap.remove(placementId);
            showPlacement(rewardedVideo, unitId, networkMeta);
        }
        else {
            Bundle bundle = new Bundle();
            bundle.putString(PARAM_KEY_DESC, AdiscopeDescription.NOT_LOADED_ITEM);
            showFail(unitId, networkMeta,
                    AdiscopeError.MEDIATION_ERROR, bundle);
        }
    }

    @Override
    public void setAdiscopeTraceId(String traceId) {
        mAdiscopeTraceId = traceId;
    }

    protected void startLoadEventWaiter(UnitInfo.NetworkMeta networkMeta) {
        // One waiter is reused; the meta set before starting decides what a timeout reports: init
        // failure for null, load timeout otherwise.
        if (mLoadEventWaiter == null) {
            mLoadEventWaiter = new LoadEventWaiter(this);
        }

        mLoadEventWaiter.setNetworkMeta(networkMeta);
        mLoadEventWaiter.startLoadWaiter();
    }

    protected void destroyLoadEventWaiter() {
        if (mLoadEventWaiter != null) {
            // Cancels the pending timeout and clears the waiting flag, so the next start posts a
            // new one.
            mLoadEventWaiter.destroy();
        }
    }

    private void showFail(String unitId, UnitInfo.NetworkMeta meta, AdiscopeError error, Bundle bundle) {
        // Adds network version, name, the meta's trace id and the placement id, so each show
        // failure carries the same fields.
        bundle.putString(PARAM_KEY_NETWORK_VERSION, getVersionName());
        bundle.putString(PARAM_KEY_NETWORK, getName());
        bundle.putString(PARAM_KEY_TRACE_ID, meta.getAdiscopeTraceId());
        bundle.putString(PARAM_KEY_PLACEMENT_ID, (String) meta.getServerParameters().get(getPlacementIdKey()));
        mMediationRewardedVideoAdListener.onAdFailedToShow(unitId, meta, error, bundle);
    }

    /**
     * Returns the Forwarder mounted for each Network.
     * @return LoadEventForward
     */
    protected abstract T getMediationEventForwarder();

    /**
     * Performs a Placement ID request to a specific processing network.
     * @param networkMeta networkMeta
     */
    protected abstract void loadPlacement(UnitInfo.NetworkMeta networkMeta);

    /**
     * Actually opens the ad.
     * @param rv RV
     * @param unitId unitId
     * @param meta meta
     */
    protected abstract void showPlacement(RV rv, String unitId, UnitInfo.NetworkMeta meta);

    /**
     * One-shot timer on the main looper that reports an init or load timeout unless destroy
     * cancels it first.
     */
    private class LoadEventWaiter {
        /**
         * Blocks a second post while one is pending; it is reset when the timer runs or is
         * destroyed.
         */
        private boolean isWaiting = false;
        private final Handler mHandler = new Handler(mActivity.getMainLooper());
        private AbsMediationRewardedVideoAdAdapter mAdapter;
        private UnitInfo.NetworkMeta mNetworkMeta;


        public LoadEventWaiter(AbsMediationRewardedVideoAdAdapter adapter) {
            mAdapter = adapter;
        }

        public void setNetworkMeta(UnitInfo.NetworkMeta networkMeta) {
            this.mNetworkMeta = networkMeta;
        }

        public void startLoadWaiter() {
            // A start while already waiting posts nothing, so the first deadline stands, but the
            // meta read when it fires is the latest one set.
            if (!isWaiting) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isWaiting = false;
                        // A null meta means the init wait started by initialize timed out.
                        if (mNetworkMeta == null) {
                            destroy();
                            mMediationRewardedVideoAdListener.onInitializationFailed(mAdapter,
                                    AdiscopeError.SERVER_SETTING_ERROR);
                        } else {
                            String placementId = (String) mNetworkMeta.getServerParameters().get(getPlacementIdKey());
                            // Only placements requested through loadAd are reported; a timed-out
                            // reload passes without a callback.
                            if (mCallbackSet.contains(placementId)) {
                                // Still not loaded after mNetworkTimeout ms, so a timeout failure
                                // carrying that value is reported; if it did load, success is
                                // reported instead.
                                if (!isLoaded(mNetworkMeta)) {
                                    destroy();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt(PARAM_KEY_NETWORK_TIMEOUT, mNetworkTimeout);
                                    bundle.putString(PARAM_KEY_DESC, AdiscopeDescription.NETWORK_TIME_OUT);
                                    mMediationRewardedVideoAdListener.onAdFailedToLoad(
                                            mNetworkMeta, AdiscopeError.MEDIATION_ERROR, bundle);
                                } else {
                                    mMediationRewardedVideoAdListener.onAdLoaded(mNetworkMeta);
                                }
                            }
                        }
                    }
                }, mNetworkTimeout);
            }
            isWaiting = true;
        }

        public void destroy() {
            // A null token removes every pending post on this Handler, which only this waiter
            // uses.
            mHandler.removeCallbacksAndMessages(null);
            isWaiting = false;
        }
    }
}
