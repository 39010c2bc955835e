/*
 * Runs a rewarded-video waterfall across several ad networks and sits between the app's listener
 * and the network adapters. A load fetches media settings once, fetches unit settings on every
 * load, and queues the unit's networks. It then tries them one at a time, creating and
 * initializing each adapter on first use before asking it for an ad. Adapter callbacks either move
 * the one successful network into loadedNetworks and stop the waterfall, or drop the failed
 * network and move on. A bidding network first gets a bid, which is later compared against the
 * next network's eCPM. Show, reward and close events reach the app listener through main-thread
 * posts, and analytics events are queued along the way.
 */
package com.fendabex.adiscope.core.adapter;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.fendabex.adiscope.AdiscopeDescription;
import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.AdapterFactory;
import com.fendabex.adiscope.core.AdiscopeSdk;
import com.fendabex.adiscope.core.VersionChecker;
import com.fendabex.adiscope.core.analytics.AnalyticsReporter;
import com.fendabex.adiscope.core.device.AdiscopeLogger;
import com.fendabex.adiscope.core.device.DevInitInfoReader;
import com.fendabex.adiscope.core.model.BidInfo;
import com.fendabex.adiscope.core.model.MediaInfo;
import com.fendabex.adiscope.core.model.UnitInfo;
import com.fendabex.adiscope.core.model.request.BidRequestData;
import com.fendabex.adiscope.core.network.NetworkClient;
import com.fendabex.adiscope.core.transaction.TransactionReporter;
import com.fendabex.adiscope.mediation.AbsMediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.reward.IMediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.reward.IMediationRewardedVideoAdListener;
import com.fendabex.adiscope.reward.RewardItem;
import com.fendabex.adiscope.reward.RewardedVideoAd;
import com.fendabex.adiscope.reward.RewardedVideoAdListener;
import com.fendabex.adiscope.util.Utils;
import com.fendabex.adiscope.util.nrest.Callback;
import com.fendabex.adiscope.util.nrest.Executor;
import com.fendabex.adiscope.util.nrest.Response;

import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

/**
 * One instance is both the app-facing ad object and the listener every adapter reports to. Most
 * state is in plain fields that are changed inside main-thread posts and adapter callbacks.
 */
public class RewardedVideoMediator implements IMediationRewardedVideoAdListener, RewardedVideoAd {

    /**
     * Written under lock and read inside posted runnables. When it is null, every notify method
     * skips the app callback.
     */
    private RewardedVideoAdListener listener;
    private final Activity activity;
    /**
     * Set true together with loadStarted in startLoading, and cleared together in notifyAdLoaded
     * and reportLoadFailure. Callbacks treat the mediator as idle only when both are false.
     */
    private boolean loading;
    private boolean loadStarted;

    /**
     * Empty until the first load. isLoaded matches against it, and showLoadedVideo treats an empty
     * value as never loaded.
     */
    private String currentUnitId = "";
    /**
     * Keyed by network name. An adapter is added only when it reports successful initialization,
     * so until then initializeNetwork creates a new one each time the name is missing.
     */
    private final Map<String, AbsMediationRewardedVideoAdAdapter> adapters = new HashMap<>();
    /**
     * The head is the network currently being tried. It is peeked rather than polled while in use,
     * and polled only when that network fails or is skipped, so callbacks can find the current
     * network with peek.
     */
    private final Queue<UnitInfo.NetworkMeta> pendingNetworks = new ConcurrentLinkedQueue<>();
    /**
     * Filled by onAdLoaded and consumed by showLoadedVideo. Its size is what isLoaded checks.
     */
    private final Queue<UnitInfo.NetworkMeta> loadedNetworks = new ConcurrentLinkedQueue<>();
    /**
     * biddingMeta and bidInfo are set together when a bid response contains bids. Both are cleared
     * when new unit info arrives and when a bid comes back empty.
     */
    private UnitInfo.NetworkMeta biddingMeta;
    private BidInfo bidInfo;

    private final Handler mainHandler;
    /**
     * Used only for the loadTime metric, which measures from the start of the whole load, not from
     * the current network's request.
     */
    private long loadStartTime;
    /**
     * Starts at 20 and is replaced by the media info value on each load. It sets both the timer
     * delay and the text of the timeout description.
     */
    private int timeoutSeconds = 20;

    /**
     * Guards the listener assignment and the posting in load and show. The state those posts
     * change is then touched only on the main thread.
     */
    private final Object lock = new Object();

    /**
     * Updated on every network request. Load results whose trace id differs are ignored, so late
     * answers from a network already passed over do not count.
     */
    private String currentTraceId = "";
    /**
     * networkCount is the queue size when unit info arrives. remainingNetworks is resampled in
     * each callback and still includes the current head. For example, with 4 networks and the
     * first one failing, the order reported is convertCount(0, 4).
     */
    private int networkCount;
    private int remainingNetworks;

    /**
     * Fetched once and reused by later loads. removeInvalidNetwork prunes networks that failed to
     * initialize or could not be created.
     */
    private MediaInfo mediaInfo;
    private UnitInfo unitInfo;

    /**
     * showInProgress runs from the start of a show until the ad opens or the show fails, and while
     * it is set startLoading only records the unit. showRequested runs until the ad closes or the
     * show fails, and while it is set show() returns false.
     */
    private boolean showInProgress;
    private boolean showRequested;

    /**
     * These keys are used to build the bundle a new adapter receives at initialization.
     */
    public static String unitIdKey = "unitId";
    public static String networkTimeoutKey = "networkTimeout";
    public static String bidPayloadKey = "bid_payload";

    /**
     * Armed once unit info arrives. The flag check makes a run that fires after the load has
     * already ended do nothing.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (loading && loadStarted) {
                Bundle extra = new Bundle();
                extra.putString("desc", AdiscopeDescription.getTimeOutDescription(timeoutSeconds));
                reportLoadError(currentUnitId, AdiscopeError.TIME_OUT, extra);
            }
        }
    };

    /**
     * The handler is bound to the activity's main looper, so every listener call and state change
     * posted through it runs on the main thread.
     */
    public RewardedVideoMediator(Activity activity) {
        this.activity = activity;
        mainHandler = new Handler(activity.getMainLooper());
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Class names are compared rather than instances, so destroying any activity of
                // the same class as the one given here destroys all adapters.
                if(activity != null && RewardedVideoMediator.this.activity != null) {
                    try {
                        if (activity.getClass().getName().equals(RewardedVideoMediator.this.activity.getClass().getName())) {
                            destroyAdapters();
                        }
                    } catch (Throwable e) {
                        AdiscopeLogger.error("Error occurred when call adapter.onDestroy : " + e);
                    }
                }
            }
        });
    }




    /**
     * Reached from an adapter's initialize, or directly from initializeNetwork for an adapter that
     * is already initialized. The first adapter registered under a name is kept.
     */
    @Override
    public void onInitializationSucceeded(final AbsMediationRewardedVideoAdAdapter adapter) {

        if (!adapters.containsKey(adapter.getName())) {
            adapters.put(adapter.getName(), adapter);
        }

        // The head is still the network that triggered initialization, because initializeNetwork
        // peeks without polling.
        UnitInfo.NetworkMeta meta = pendingNetworks.peek();
        requestAdFromNetwork(meta, adapter);
    }

    /**
     * The analytics event is sent even when no load is running. Only an active load removes the
     * network from media info, polls it and continues the waterfall.
     */
    @Override
    public void onInitializationFailed(final AbsMediationRewardedVideoAdAdapter adapter, final AdiscopeError error) {

        // for init fail
        Bundle bundle = new Bundle();
        UnitInfo.NetworkMeta meta = pendingNetworks.peek();
        // Sampled before the poll below, so the count still includes the network that failed.
        remainingNetworks = pendingNetworks.size();

        bundle.putString("instanceName", meta != null ? meta.getInstanceName() : "");
        bundle.putString("network_load_order", Utils.convertCount(networkCount - remainingNetworks, networkCount));
        bundle.putString("xb3TraceId", unitInfo != null ? unitInfo.getXb3TraceId() : "");
        bundle.putString("network", adapter.getName());
        bundle.putString("networkVersion", adapter.getVersionName());
        bundle.putInt("result", 0);
        bundle.putString("desc", AdiscopeDescription.NETWORK_INITIALIZATION_FAILED + error.toString());

        AnalyticsReporter.getInstance().enqueue("rvNetworkLoad", bundle);


        if (!loading && !loadStarted) {
            return;
        }

        AdiscopeLogger.warn("onInitializationFailed: " + adapter.getName() + ", error: " + error);
        mediaInfo.removeInvalidNetwork(adapter.getName());

        pendingNetworks.poll();
        loadNextNetwork(currentUnitId);
    }

    /**
     * Only the current trace id counts. Clearing pendingNetworks ends the waterfall, so exactly
     * one network's ad is kept per load. notifyAdLoaded then drops the flags, and any later
     * callbacks are ignored.
     */
    @Override
    public void onAdLoaded(final UnitInfo.NetworkMeta meta) {
        if (!loading && !loadStarted) {
            return;
        }

        if (meta.getAdiscopeTraceId().equals(currentTraceId)) {
            long loadTime = (System.currentTimeMillis() - loadStartTime);

            Bundle bundle = addNetworkInfo(new Bundle(), meta);

            remainingNetworks = pendingNetworks.size();
            bundle.putBoolean("isBidding", meta.getNetworkType());
            bundle.putString("network_load_order", Utils.convertCount(networkCount - remainingNetworks, networkCount));
            // This is the value requestAdFromNetwork stored with setElapsedTime when the request
            // was made.
            bundle.putLong("networkTime", meta.getElapsedTime());
            bundle.putLong("loadTime", loadTime);
            bundle.putInt("result", 1);

            AnalyticsReporter.getInstance().enqueue("rvNetworkLoad", bundle);

            // Enqueue succeed network to loaded queue and clear pending networks
            // for only to load one network
            loadedNetworks.add(meta);
            pendingNetworks.clear();

            notifyAdLoaded(meta.getUnitName());
        }
    }

    /**
     * The bundle comes from the adapter, or from requestAdFromNetwork when a bid fails.
     * addNetworkInfo replaces a null bundle, and the failed head is polled before the next network
     * is tried.
     */
    @Override
    public void onAdFailedToLoad(final UnitInfo.NetworkMeta meta, final AdiscopeError error, Bundle bundle) {

        if (!loading && !loadStarted) {
            return;
        }

        if (meta.getAdiscopeTraceId().equals(currentTraceId)) {
            bundle = addNetworkInfo(bundle, meta);
            remainingNetworks = pendingNetworks.size();

            bundle.putString("network_load_order", Utils.convertCount(networkCount - remainingNetworks, networkCount));
            bundle.putLong("networkTime", meta.getElapsedTime());

            // A "networkTimeout" entry in the failure bundle marks the failure as a per-network
            // timeout, reported as result 2 instead of 0.
            if (bundle.containsKey("networkTimeout")) {
                bundle.putInt("result", 2); // time_out
            } else {
                bundle.putInt("result", 0); // failed
            }

            AnalyticsReporter.getInstance().enqueue("rvNetworkLoad", bundle);

            AdiscopeLogger.debug("onAdFailedToLoad: " + meta.getName() + ", error: " + error);
            pendingNetworks.poll();
            loadNextNetwork(currentUnitId);
        }
    }

    /**
     * adapters.get is expected to find the network, because showLoadedVideo reaches the adapter
     * through the same map.
     */
    @Override
    public void onAdOpened(final String unitId, UnitInfo.NetworkMeta meta) {
        AdiscopeLogger.debug("onAdOpened: " + unitId + ", " + adapters.get(meta.getName()).getName());

        Bundle bundle = addNetworkInfo(new Bundle(), meta);
        bundle.putString("network_load_order", Utils.convertCount(networkCount - remainingNetworks, networkCount));

        AnalyticsReporter.getInstance().enqueue("rewardedVideoView", bundle);
        notifyAdOpened(unitId);
    }

    /**
     * The type and amount sent to analytics and to the app come from unitInfo, not from the item
     * the adapter passed, which is only logged. The order is: notify the app, then send the
     * optional client-side reward, then post the view stats.
     */
    @Override
    public void onRewarded(final String unitId, UnitInfo.NetworkMeta meta, final RewardItem item) {
        AdiscopeLogger.debug("onRewarded: " + unitId + ", " + adapters.get(meta.getName()).getName() + ", RewardItem: " + item.toString());
        String instanceName = meta.getInstanceName();
        RewardItem rewardItem = createRewardItem();

        Bundle bundle = addNetworkInfo(new Bundle(), meta);
        bundle.putString("network_load_order", Utils.convertCount(networkCount - remainingNetworks, networkCount));
        bundle.putString("rewardUnit", rewardItem.getType());
        bundle.putLong("rewardAmount", rewardItem.getAmount());

        AnalyticsReporter.getInstance().enqueue("rewardedVideoRewarded", bundle);
        notifyRewarded(unitId, rewardItem);
        if (meta.isClientReward()) {
            // The meta's trace id is passed in the userId position of sendClientSideReward.
            sendClientSideReward(unitId, meta.getName(), unitInfo.getToken(), meta.getAdiscopeTraceId(), instanceName);
        }
        postVideoStatsView(unitId, meta);
    }

    @Override
    public void onAdClosed(String unitId, UnitInfo.NetworkMeta meta) {
        AdiscopeLogger.debug("onAdClosed: " + unitId + ", " + adapters.get(meta.getName()).getName());
        notifyAdClosed(unitId);
    }

    /**
     * Whatever error the adapter gives, the app receives MEDIATION_ERROR. The extra bundle must be
     * non-null because a flag is written into it here.
     */
    @Override
    public void onAdFailedToShow(final String unitId, UnitInfo.NetworkMeta meta, AdiscopeError error, Bundle extra) {
        extra.putBoolean("isBidding", meta.getNetworkType());
        reportShowFailure(unitId, AdiscopeError.MEDIATION_ERROR, extra);
    }

    /**
     * Only queues an analytics event; the app listener is not called for clicks.
     */
    @Override
    public void onClicked(String unitId, UnitInfo.NetworkMeta meta) {
        AdiscopeLogger.debug("onClicked: " + unitId + ", " +  adapters.get(meta.getName()).getName());
        Bundle bundle = addNetworkInfo(new Bundle(), meta);
        AnalyticsReporter.getInstance().enqueue("rewardedVideoClicked", bundle);
    }

    /**
     * Clearing showInProgress lets a new load start while the ad is still on screen. showRequested
     * stays set until the ad closes.
     */
    private void notifyAdOpened(final String unitId) {
        showInProgress = false;
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    AdiscopeLogger.info("output.onRewardedVideoAdOpened : " + unitId);
                    listener.onRewardedVideoAdOpened(unitId);
                }
            });
        }
    }

    /**
     * The network request is asynchronous. A non-success response or a transport failure hands the
     * same fields to requestVideoReward, so the reward is queued for a later send.
     */
    private void sendClientSideReward(final String unitId, final String networkName, final String videoToken, final String userId, final String instanceName) {
        Executor<Void> executor = NetworkClient.getApi().rewardVideo(unitId, networkName, instanceName, videoToken, userId);
        NetworkClient.getInstance().request(executor, new Callback<Void>() {
            @Override
            public void onResponse(Executor<Void> executor, Response<Void> response) {
                if (!response.isSuccessful()) {
                    AdiscopeLogger.debug("Fail to sendClientSideReward. response.code() : " + response.code());
                    requestVideoReward(unitId, networkName, videoToken, userId, instanceName);
                }
            }

            @Override
            public void onFailure(Executor<Void> executor, Throwable error) {
                AdiscopeLogger.debug("Fail to sendClientSideReward. Throwable : " + error);
                requestVideoReward(unitId, networkName, videoToken, userId, instanceName);
            }
        });
    }

    /**
     * Queues the video reward request when the client-side reward could not be sent.
     */
    private void requestVideoReward(String unitId, String networkName, String videoToken, String userId, String instanceName) {
        Bundle dataBundle = new Bundle();
        dataBundle.putString("unitId", unitId);
        dataBundle.putString("network", networkName);
        dataBundle.putString("instanceName", instanceName);
        dataBundle.putString("videoToken", videoToken);
        dataBundle.putString("userId", userId);

        // The bundle keys are the names under which the transaction queue receives each field.
        TransactionReporter.getInstance().enqueue("requestVideoReward", dataBundle);
    }


    /**
     * Only posts startLoading to the main thread. If posting throws while no load is running,
     * reportLoadError returns at its idle check and the app hears nothing.
     */
    @Override
    public void load(final String unitId) {
        AdiscopeLogger.info("input.load : " + unitId);

        try {
            synchronized (lock) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startLoading(unitId);
                    }
                });
            }
        } catch (Throwable t) {
            Bundle extra = new Bundle();
            extra.putString("desc", AdiscopeDescription.ADISCOPE_LOAD_EXCEPTION + t.getLocalizedMessage());
            reportLoadError(unitId, AdiscopeError.INTERNAL_ERROR, extra);
        }
    }

    /**
     * True only for the unit last passed to startLoading, and only while a loaded network waits to
     * be shown. reset and show both make it false.
     */
    @Override
    public boolean isLoaded(String unitId) {
        return currentUnitId.equals(unitId) && loadedNetworks.size() > 0;
    }

    /**
     * Returning true means showLoadedVideo was posted, not that an ad will play. Failures arrive
     * later through onRewardedVideoAdFailedToShow. A second call before close or show failure
     * returns false.
     */
    @Override
    public boolean show() {
        AdiscopeLogger.info("input.show");

        try {
            synchronized (lock) {
                if (showRequested) {
                    return false;
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showLoadedVideo();
                    }
                });
            }
            return true;
        } catch (Throwable t) {
            Bundle extra = new Bundle();
            extra.putString("desc", AdiscopeDescription.ADISCOPE_SHOW_EXCEPTION + t.getLocalizedMessage());
            reportShowFailure(currentUnitId, AdiscopeError.MEDIATION_ERROR, extra);
            return false;
        }
    }

    @Override
    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {

        synchronized (lock) {
            this.listener = listener;
        }
    }

    /**
     * Runs on the main thread, so the loading check and the flag writes below cannot interleave
     * with another posted load.
     */
    private void startLoading(final String unitId) {
        // A call during a running load only sends an analytics event. Passing true as the last
        // argument makes reportLoadFailure return before it touches the running load's flags or
        // queues, and the app listener is not called.
        if (loading) {
            Bundle extra = new Bundle();
            extra.putString("desc", AdiscopeDescription.ALREADY_LOADING);
            reportLoadFailure(unitId, AdiscopeError.SHOW_CALLED_BEFORE_LOAD, extra, true);
            return;
        }

        // The unit is recorded before the show check, so isLoaded and a later show use the new
        // unit even when the load is deferred.
        currentUnitId = unitId;

        // The unit is recorded, but the load is not marked as running while a show is in progress.
        if (showInProgress) {
            return;
        }

        loadStarted = true;
        loading = true;

        // Clearing loadedNetworks here drops any ad loaded earlier that was never shown.
        pendingNetworks.clear();
        loadedNetworks.clear();

        loadStartTime = System.currentTimeMillis();

        // Media info and then unit info are fetched in sequence. Each fetch reports its own
        // failures through reportLoadError, so only the success path continues here.
        fetchMediaInfo(unitId, new Callback() {
            @Override
            public void onResponse(Executor executor, Response response) {
                fetchUnitInfo(unitId, new Callback<UnitInfo>() {
                    @Override
                    public void onResponse(Executor<UnitInfo> executor, Response<UnitInfo> response) {
                        // The timer is armed only after unit info arrives, so the time spent
                        // fetching settings is not counted. For example, a value of 15 posts the
                        // timeout 15000 ms later. Removing the callback first keeps a single
                        // pending timeout.
                        timeoutSeconds = mediaInfo.getRvLoadTimeoutSecond();
                        mainHandler.removeCallbacks(timeoutRunnable);
                        mainHandler.postDelayed(timeoutRunnable, timeoutSeconds * 1000L);
                        unitInfo = response.body();
                        pendingNetworks.addAll(unitInfo.getNetworks());
                        // Fixed for the whole waterfall and used as the denominator of
                        // network_load_order.
                        networkCount = pendingNetworks.size();
                        biddingMeta = null;
                        bidInfo = null;
                        loadNextNetwork(unitId);
                    }

                    @Override
                    public void onFailure(Executor executor, Throwable error) {
                    }
                });
            }

            @Override
            public void onFailure(Executor executor, Throwable error) {
            }
        });
    }

    /**
     * Both show flags are set before any check. Each failure path goes through reportShowFailure,
     * which resets them.
     */
    private void showLoadedVideo() {

        String unitId = currentUnitId;

        showInProgress = true;
        showRequested = true;

        if (unitId.isEmpty()) {
            Bundle extra = new Bundle();
            extra.putString("desc", AdiscopeDescription.NOT_LOADED_TO_SHOW);
            reportShowFailure(currentUnitId, AdiscopeError.SHOW_CALLED_BEFORE_LOAD, extra);
            return;
        }

        UnitInfo.NetworkMeta meta;
        if (loadedNetworks.size() > 0) {
            // Polling consumes the loaded ad, so a second show needs a new load.
            meta = loadedNetworks.poll();
            adapters.get(meta.getName()).showVideo(unitId, meta);

        } else {
            Bundle extra = new Bundle();
            extra.putString("desc", AdiscopeDescription.NOT_LOADED_TO_SHOW);
            reportShowFailure(currentUnitId, AdiscopeError.MEDIATION_ERROR, extra);
        }
    }

    /**
     * When the queue is empty and a bid is held, the held bidding network gets one more request.
     * Otherwise the load ends with NO_MORE_ITEM.
     */
    private void loadNextNetwork(final String unitId) {

        UnitInfo.NetworkMeta removed = pendingNetworks.peek();
        if (pendingNetworks.isEmpty() || removed == null) {

            if (biddingMeta != null) {
                biddingMeta.setUnitName(biddingMeta.getUnitName());
                requestAdFromNetwork(biddingMeta, adapters.get(biddingMeta.getName()));
            } else {
                Bundle extra = new Bundle();
                extra.putString("desc", AdiscopeDescription.NO_MORE_ITEM);
                reportLoadError(unitId, AdiscopeError.MEDIATION_ERROR, extra);
            }
            return;
        }

        // The unit id stamped here becomes the unitId in analytics bundles and the id passed to
        // onRewardedVideoAdLoaded.
        removed.setUnitName(unitId);
        final UnitInfo.NetworkMeta meta = removed;
        initializeNetwork(unitId, meta);
    }

    /**
     * A network that the unit lists but media info does not know is skipped. An adapter that is
     * already registered goes straight to the success path, synchronously. A missing adapter is
     * created by name through AdapterFactory and then initialized.
     */
    private void initializeNetwork(final String unitId, final UnitInfo.NetworkMeta meta) {
        MediaInfo.NetworkMeta networkMeta = mediaInfo.getNetworks().get(meta.getName());
        if (networkMeta == null) {
            pendingNetworks.poll();
            loadNextNetwork(unitId);
            return;
        }

        final Bundle networkInfo = new Bundle();
        AbsMediationRewardedVideoAdAdapter adapter = adapters.get(meta.getName());
        if (adapter == null) {
            try {
                // A name that is missing from the valid set gives a null here. The exception that
                // follows takes the skip path below.
                MediaInfo.NetworkMeta validNetworkMeta = mediaInfo.getValidNetworkMetas().get(meta.getName());
                Map<String, String> serverParameters = validNetworkMeta.getServerParameters();
                for (Map.Entry<String, String> entry : serverParameters.entrySet()) {
                    networkInfo.putString(entry.getKey(), entry.getValue());
                }
                networkInfo.putString(unitIdKey, unitId);
                networkInfo.putInt(networkTimeoutKey, networkMeta.getNetworkTimeout());
                adapter = (AbsMediationRewardedVideoAdAdapter) AdapterFactory.createAdapter(getClass().getClassLoader(), meta.getName());
            } catch (Exception t) {
                mediaInfo.removeInvalidNetwork(meta.getName());
                mediaInfo.removeInvalidNetwork(meta.getName());
                // The three cases differ only in log level and message. Every exception removes
                // the network from media info, sends a NETWORK_NOT_FOUND analytics event and skips
                // to the next network.
                if (t instanceof ClassCastException) {
                    AdiscopeLogger.info("Adiscope adapter not found : " + meta.getName() + ", exception : " + t.getLocalizedMessage());
                } else if (t instanceof VersionChecker.InvalidVersionException) {
                    AdiscopeLogger.error("Adiscope adapter version invalid : " + meta.getName() + ", exception : " + t.getLocalizedMessage());
                } else {
                    AdiscopeLogger.info("Adiscope adapter load failed : " + meta.getName() + ", Throwable : " + t.getLocalizedMessage());
                }
                Bundle bundle = addNetworkInfo(new Bundle(), meta);
                bundle.putString("desc", AdiscopeDescription.NETWORK_NOT_FOUND);
                AnalyticsReporter.getInstance().enqueue("rvNetworkLoad", bundle);

                mediaInfo.removeInvalidNetwork(meta.getName());
                pendingNetworks.poll();
                loadNextNetwork(unitId);
                return;
            }
        }

        if (adapter.isInitialized()) {
            onInitializationSucceeded(adapter);
        } else {
            final AbsMediationRewardedVideoAdAdapter finalAdapter = adapter;
            // The adapter reports back through onInitializationSucceeded or
            // onInitializationFailed, because this mediator is passed in as its listener.
            finalAdapter.initialize(activity, AdiscopeSdk.getInstance().getEncodedUserIdWithAppId(), this, networkInfo);
        }
    }

    /**
     * Stamps the request time and the trace id before any request is made. Any exception,
     * including a non-numeric eCPM or a reflection error from requestBid, skips the network.
     */
    private void requestAdFromNetwork(final UnitInfo.NetworkMeta meta, final IMediationRewardedVideoAdAdapter adapter) {
        try {
            meta.setElapsedTime(System.currentTimeMillis());
            adapter.setAdiscopeTraceId(meta.getAdiscopeTraceId());
            currentTraceId = meta.getAdiscopeTraceId();
            if (bidInfo != null && biddingMeta != null) {
                if (!bidInfo.bids.isEmpty()) {
                    // Only the first bid is compared. For example, a price of 2.5 against a meta
                    // eCPM of "1.8" wins: the ad is loaded through the adapter registered as
                    // "fan", using the bid payload and using the bid price as eCPM. The current
                    // meta stays at the head of the queue.
                    if (bidInfo.bids.get(0).price >= Float.parseFloat(meta.getEcpm())) {
                        AbsMediationRewardedVideoAdAdapter fanAdapter = adapters.get("fan");
                        // Switching the trace id makes the bidding network's load callbacks count
                        // instead of this meta's.
                        currentTraceId = biddingMeta.getAdiscopeTraceId(); // track the bidding network's trace id
                        biddingMeta.getServerParameters().put(bidPayloadKey, bidInfo.bids.get(0).sdk_rendering_data.bid_payload);
                        biddingMeta.setEcpm(String.valueOf(bidInfo.bids.get(0).price));
                        fanAdapter.loadAd(biddingMeta);
                        return;
                    }
                }
            }
            // A bidding network is not loaded on its first turn. A non-empty bid is stored and the
            // queue moves on, so the bid competes against the next networks. An empty bid or a
            // failed request counts as a load failure for this network.
            if (meta.getName().equals("fan") && meta.getNetworkType()) {
                requestBid(meta, new Callback<BidInfo>() {
                    @Override
                    public void onResponse(Executor executor, Response response) {
                        BidInfo body = (BidInfo) response.body();
                        if (body != null && !body.bids.isEmpty() ) {
                            biddingMeta = meta;
                            bidInfo = body;
                            pendingNetworks.poll();
                            loadNextNetwork(currentUnitId);
                        } else {
                            biddingMeta = null;
                            bidInfo = null;
                            adapter.onDestroy();
                            Bundle bundle = new Bundle();
                            bundle.putString("desc", AdiscopeDescription.BID_REQUEST_BODY_EMPTY);
                            onAdFailedToLoad(meta, AdiscopeError.MEDIATION_ERROR, bundle);
                        }
                    }

                    @Override
                    public void onFailure(Executor executor, Throwable error) {
                        Bundle bundle = new Bundle();
                        bundle.putString("desc", error.getLocalizedMessage());
                        onAdFailedToLoad(meta, AdiscopeError.MEDIATION_ERROR, bundle);
                    }
                });
            } else {
                adapter.loadAd(meta);
            }
        } catch (Exception e) {
            pendingNetworks.poll();
            loadNextNetwork(currentUnitId);
        }
    }

    /**
     * Load MediaInfo
     */
    private void fetchMediaInfo(final String unitId, final Callback callback) {

        // Media info is requested only while none is cached. A 401, another non-success status and
        // an empty body each report a load error and return without calling the callback, which
        // stops the load.
        if (mediaInfo == null) {
            Executor<MediaInfo> executor = NetworkClient.getApi().getMediaInfo();
            NetworkClient.getInstance().request(executor, new Callback<MediaInfo>() {
                @Override
                public void onResponse(Executor<MediaInfo> executor, Response<MediaInfo> response) {
                    final Bundle extra = new Bundle();
                    if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        AdiscopeLogger.debug("Initialize failed.");
                        extra.putString("desc", AdiscopeDescription.MEDIA_INFO_CLIENT_ERROR);
                        reportLoadError(unitId, AdiscopeError.INTERNAL_ERROR, extra);
                        return;
                    }

                    if (!response.isSuccessful()) {
                        AdiscopeLogger.debug("Server response failed.");
                        extra.putString("desc", AdiscopeDescription.MEDIA_INFO_SERVER_ERROR);
                        reportLoadError(unitId, AdiscopeError.INTERNAL_ERROR, extra);
                        return;
                    }

                    if (response.body() == null) {
                        AdiscopeLogger.debug("Response body is empty");
                        extra.putString("desc", AdiscopeDescription.MEDIA_INFO_BODY_EMPTY);
                        reportLoadError(unitId, AdiscopeError.INTERNAL_ERROR, extra);
                        return;
                    }

                    // From here on media info stays cached, and every later load skips this
                    // request.
                    mediaInfo = response.body();
                    MediaInfo info = mediaInfo;
                    Map<String, MediaInfo.NetworkMeta> validNetworks = info.getValidNetworkMetas();

                    for (String networkName : mediaInfo.getValidNetworkMetas().keySet()) {
                        MediaInfo.NetworkMeta networkMeta = validNetworks.get(networkName);
                        Bundle adapterExtras = new Bundle();

                        Map<String, String> serverParameters = networkMeta.getServerParameters();
                        for (Map.Entry<String, String> entry : serverParameters.entrySet()) {
                            adapterExtras.putString(entry.getKey(), entry.getValue());
                        }
                        adapterExtras.putString(unitIdKey, unitId);

                        mediaInfo.setInitialize(true);
                    }

                    // Successfully initialized.
                    callback.onResponse(null, null);
                }

                @Override
                public void onFailure(Executor<MediaInfo> executor, Throwable error) {
                    AdiscopeLogger.debug("Fail to query VideoInfo");
                    Bundle bundle = new Bundle();
                    bundle.putString("desc", AdiscopeDescription.MEDIA_INFO_FAILURE + error.getLocalizedMessage());
                    reportLoadError(unitId, AdiscopeError.NETWORK_ERROR, bundle);

                    callback.onFailure(executor, error);
                }
            });

        } else {
            // Already obtained media Info.
            callback.onResponse(null, null);
        }
    }

    /**
     * Load UnitInfo
     */
    private void fetchUnitInfo(final String unitId, final Callback<UnitInfo> callback) {
        // The user id is encoded per unit and sent with the child flag from the SDK instance.
        final String userId = AdiscopeSdk.getInstance().getEncodedFullUserId(unitId);
        final Executor<UnitInfo> executor = NetworkClient.getApi().getUnitInfo(unitId, AdiscopeSdk.getInstance().getChildYn(), userId);

        NetworkClient.getInstance().request(executor, new Callback<UnitInfo>() {
            @Override
            public void onResponse(final Executor<UnitInfo> call, Response<UnitInfo> response) {
                final Bundle extra = new Bundle();
                // The checks run in order: 401, non-success or empty body, inactive, not live,
                // time-limited, then no networks. Each ends the load with its own error, and only
                // a body that passes all of them reaches the callback.
                if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    AdiscopeLogger.debug("Initialize failed.");
                    extra.putString("desc", AdiscopeDescription.UNIT_INFO_CLIENT_ERROR);
                    reportLoadError(unitId, AdiscopeError.INTERNAL_ERROR, extra);
                    return;
                }

                if (!response.isSuccessful() || response.body() == null) {
                    extra.putString("desc", AdiscopeDescription.UNIT_INFO_SERVER_ERROR);
                    reportLoadError(unitId, AdiscopeError.INTERNAL_ERROR, extra);
                    AdiscopeLogger.debug("Server response failed.");
                    return;
                }

                UnitInfo info = response.body();
                if (!info.isActive()) {
                    extra.putString("desc", AdiscopeDescription.UNIT_INFO_INACTIVE);
                    reportLoadError(unitId, AdiscopeError.SERVER_SETTING_ERROR, extra);
                    return;
                }

                if (!info.isLive()) {
                    extra.putString("desc", AdiscopeDescription.UNIT_INFO_IS_NOT_LIVE);
                    reportLoadError(unitId, AdiscopeError.SERVER_SETTING_ERROR, extra);
                    return;
                }

                if (info.isTimeLimited()) {
                    extra.putString("desc", AdiscopeDescription.TIME_LIMIT);
                    reportLoadError(unitId, AdiscopeError.TIME_LIMIT, extra);
                    return;
                }

                if (info.getNetworks().isEmpty()) {
                    extra.putString("desc", AdiscopeDescription.NO_FILL);
                    reportLoadError(unitId, AdiscopeError.NO_FILL, extra);
                    return;
                }

                callback.onResponse(executor, response);
            }

            @Override
            public void onFailure(Executor<UnitInfo> executor, Throwable error) {
                AdiscopeLogger.debug("Fail to query VideoShowInfo");
                Bundle bundle = new Bundle();
                bundle.putString("desc", AdiscopeDescription.UNIT_INFO_FAILURE + error.getLocalizedMessage());
                reportLoadError(unitId, AdiscopeError.NETWORK_ERROR, bundle);

                callback.onFailure(executor, error);
            }
        });
    }

    /**
     * Reflection exceptions from the bidder token lookup propagate to requestAdFromNetwork, which
     * skips the network. The adapter must already be registered, because its placement id key is
     * read from the adapters map.
     */
    private void requestBid(UnitInfo.NetworkMeta meta, Callback callback) throws
            ClassNotFoundException, IllegalAccessException, InstantiationException,
            NoSuchMethodException, InvocationTargetException
    {
        String bToken = AdapterFactory.getBidderToken(activity, getClass().getClassLoader());
        MediaInfo.NetworkMeta networkMeta = mediaInfo.getNetworks().get(meta.getName());
        Map<String, String> serverParameters = networkMeta.getServerParameters();
        // app_id comes from the network's media-level server parameters, while the placement id
        // comes from the unit-level meta.
        String appId = serverParameters.get("app_id");
        String placementId = meta.getServerParameters().get(adapters.get(meta.getName()).getPlacementIdKey());

        BidRequestData bidRequestData = new BidRequestData(appId, placementId, bToken, meta.getAdiscopeTraceId(), DevInitInfoReader.hasDevServerFile());

        JSONObject data = bidRequestData.getBidRequestData();
        Executor<BidInfo> executor = NetworkClient.getBiddingApi().requestBid(data);

        NetworkClient.getInstance().request(executor, callback);
    }

    /**
     * The flags are cleared before posting. From this point further load callbacks and the timeout
     * are ignored. A null unit is reported as an empty string.
     */
    private void notifyAdLoaded(final String unitId) {
        loadStarted = false;
        loading = false;

        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    AdiscopeLogger.info("output.onRewardedVideoAdLoaded");
                    listener.onRewardedVideoAdLoaded(unitId == null ? "" : unitId);
                }
            });
        }
    }

    /**
     * The idle check means each load ends with at most one failure, and calls made while idle are
     * ignored. When isBid is true, only the rvLoadFail analytics event is sent.
     */
    private void reportLoadFailure(final String unitId, final AdiscopeError error, Bundle extra, boolean isBid) {
        if (!loading && !loadStarted) {
            return;
        }

        UnitInfo.NetworkMeta bidNetworkMeta = pendingNetworks.peek();

        extra.putString("instanceName", bidNetworkMeta != null ? bidNetworkMeta.getInstanceName() : "");
        extra.putString("xb3TraceId", unitInfo != null ? unitInfo.getXb3TraceId() : "");
        // The unit id is upper-cased only in the analytics bundle; the listener receives it
        // unchanged.
        extra.putString("unitId", unitId != null ? unitId.toUpperCase() : "");
        extra.putInt("errorCode", error.getCode());
        extra.putString("userId", AdiscopeSdk.getInstance().getEncodedUserIdWithAppId());

        AnalyticsReporter.getInstance().enqueue("rvLoadFail", extra);

        if (isBid) {
            return;
        }

        // Clearing the flags and both queues ends the load, so later network callbacks stop at
        // their idle checks.
        loadStarted = false;
        loading = false;
        pendingNetworks.clear();
        loadedNetworks.clear();

        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    AdiscopeLogger.info("output.onRewardedVideoAdFailedToLoad : " + String.valueOf(error));
                    listener.onRewardedVideoAdFailedToLoad(unitId, error);
                }
            });
        }
    }

    private void reportLoadError(String unitId, AdiscopeError error, Bundle extra) {
        reportLoadFailure(unitId, error, extra, false);
    }

    /**
     * Resetting both flags lets the next show and load go ahead. The rvShowFail event is queued
     * inside the posted runnable, so with no listener set no event is sent.
     */
    private void reportShowFailure(String unitId, final AdiscopeError error, final Bundle bundle) {
        showInProgress = false;
        showRequested = false;

        if (unitId == null) {
            unitId = "";
        }

        if (listener != null) {
            final String id = unitId;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    AdiscopeLogger.info("output.onRewardedVideoAdFailedToShow : " + id + ", " + String.valueOf(error));
                    listener.onRewardedVideoAdFailedToShow(id, error);
                    bundle.putString("xb3TraceId", unitInfo != null ? unitInfo.getXb3TraceId() : "");
                    bundle.putString("unitId", id.toUpperCase());
                    bundle.putInt("errorCode", error.getCode());

                    AnalyticsReporter.getInstance().enqueue("rvShowFail", bundle);
                }
            });
        }
    }

    /**
     * Calls onDestroy on every registered adapter but leaves them in the map, so a later load
     * reuses the same instances.
     */
    private void destroyAdapters() {
        for (IMediationRewardedVideoAdAdapter adapter : adapters.values()) {
            adapter.onDestroy();
        }
    }

    //region Reward helpers
    private RewardItem createRewardItem() {
        // The type and amount are captured once when the item is created. Without unit info the
        // item has an empty type and an amount of 0.
        final String rewardUnit = unitInfo != null ? unitInfo.getRewardUnit() : "";
        final long rewardAmount = unitInfo != null ? unitInfo.getRewardAmount() : 0;
        return new RewardItem() {
            @Override
            public String getType() {
                return rewardUnit;
            }

            @Override
            public long getAmount() {
                return rewardAmount;
            }
        };
    }

    /**
     * The item is passed through unchanged; the null check only affects the log line.
     */
    private void notifyRewarded(final String unitId, final RewardItem rewardItem) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    AdiscopeLogger.info("output.onRewarded : " + unitId + (rewardItem != null ? ", " + rewardItem.getType() + ", " + rewardItem.getAmount() : ""));
                    listener.onRewarded(unitId, rewardItem);
                }
            });
        }
    }

    /**
     * Only showRequested is cleared here, because showInProgress was already cleared when the ad
     * opened.
     */
    private void notifyAdClosed(final String unitId) {
        showRequested = false;
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    AdiscopeLogger.info("output.onRewardedVideoAdClosed : " + unitId);
                    listener.onRewardedVideoAdClosed(unitId);
                }
            });
        }
    }

    /**
     * Responses and failures of the request are ignored. A NullPointerException while building the
     * request is logged instead of thrown into onRewarded.
     */
    private void postVideoStatsView(final String unitId, UnitInfo.NetworkMeta meta) {
        try {
            final String userId = AdiscopeSdk.getInstance().getEncodedFullUserId(unitId);
            Executor<Void> executor = NetworkClient.getApi().trackVideoView(unitId, meta.getName(), meta.getInstanceName(), userId);

            NetworkClient.getInstance().request(executor, new Callback<Void>() {
                @Override
                public void onResponse(Executor<Void> executor, Response<Void> restResponse) {
                    // Do nothing.
                }

                @Override
                public void onFailure(Executor<Void> executor, Throwable error) {
                    // Do nothing.
                }
            });
        } catch (NullPointerException e) {
            AdiscopeLogger.error("postVideoStatsView params not found exception : " + e);
        }
    }
    //endregion

    private Bundle addNetworkInfo(Bundle extra, UnitInfo.NetworkMeta meta) {
        // The version and placement id are filled only when an adapter is registered under the
        // meta's name and reports a non-null version; otherwise both are empty strings. The same
        // bundle is returned, or a new one if null was passed.
        IMediationRewardedVideoAdAdapter adapter = adapters.get(meta.getName());
        String placementVersionName = "";
        String placementId = "";
        if (adapter != null && adapter.getVersionName() != null) {
            placementVersionName = adapter.getVersionName();
            placementId = meta.getServerParameters().get(adapter.getPlacementIdKey());
        }

        if (extra == null) {
            extra = new Bundle();
        }

        extra.putBoolean("isBidding", meta.getNetworkType());
        extra.putString("xb3TraceId", unitInfo != null ? unitInfo.getXb3TraceId() : "");
        extra.putString("network", meta.getName());
        extra.putString("adiscopeTraceId", meta.getAdiscopeTraceId());
        extra.putString("networkVersion", placementVersionName);
        extra.putString("ecpm", meta.getEcpm());
        extra.putString("placement_id", placementId);
        extra.putString("unitId", meta.getUnitName());
        extra.putString("instanceName", meta.getInstanceName());
        extra.putString("userId", AdiscopeSdk.getInstance().getEncodedUserIdWithAppId());
        return extra;
    }

    /**
     * Drops queued and loaded networks and forgets the unit, so isLoaded returns false and a show
     * fails with SHOW_CALLED_BEFORE_LOAD. The load flags, the cached settings and the adapters are
     * left unchanged.
     */
    public void reset() {
        pendingNetworks.clear();
        loadedNetworks.clear();
        currentUnitId = "";
    }
}
