/*
 * Runs interstitial ad mediation for one activity. load asks the server for a unit's settings and
 * its ordered network list, then tries the networks one at a time through adapters created by
 * reflection, until one reports a load; a ten-second timeout skips a network that stays silent.
 * pendingNetworks holds the networks still to try, and its head is the one being loaded. Adapter
 * callbacks are acted on only while loading is set and only if they match that head. A network
 * that loads moves to readyNetworks, where show takes it and hands the ad to its adapter; the
 * flags loading, loaded and showing gate each call, and every listener callback is posted to the
 * activity's main looper.
 */
package com.fendabex.adiscope.core.interstitial;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.fendabex.adiscope.AdiscopeDescription;
import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.AdapterFactory;
import com.fendabex.adiscope.core.AdiscopeSdk;
import com.fendabex.adiscope.core.analytics.AnalyticsReporter;
import com.fendabex.adiscope.core.device.AdiscopeLogger;
import com.fendabex.adiscope.core.model.InterstitialInfo;
import com.fendabex.adiscope.core.network.NetworkClient;
import com.fendabex.adiscope.interstitial.InterstitialAd;
import com.fendabex.adiscope.interstitial.InterstitialAdListener;
import com.fendabex.adiscope.mediation.interstitial.MediationInterstitialAdAdapter;
import com.fendabex.adiscope.mediation.interstitial.MediationInterstitialAdListener;
import com.fendabex.adiscope.util.Utils;
import com.fendabex.adiscope.util.nrest.Callback;
import com.fendabex.adiscope.util.nrest.Executor;
import com.fendabex.adiscope.util.nrest.Response;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Acts both as the app-facing ad and as the listener handed to each adapter's
 * initializeInterstitial, so adapter results come back through the onAd methods below.
 */
public class InterstitialAdController implements InterstitialAd, MediationInterstitialAdListener {

  private final Activity activity;

  private InterstitialAdListener adListener;

  /**
   * Bound to the activity's main looper; it runs listener callbacks, the show step and the load
   * timeouts.
   */
  private final Handler handler;

  /**
   * Keyed by the network name from NetworkMeta. A null value marks an adapter that was created but
   * did not initialize, so initAdapter skips it later. A missing key, left after a lookup or
   * creation exception, lets the next load try again.
   */
  private final Map<String, MediationInterstitialAdAdapter> adapters = new HashMap<>();
  /**
   * Kept in server order. The head stays queued while it loads; it is polled on failure or
   * timeout, and the queue is cleared on success or when an adapter is missing.
   */
  private final Queue<InterstitialInfo.NetworkMeta> pendingNetworks = new ConcurrentLinkedQueue<>();
  /**
   * Holds the network that loaded until show polls it.
   */
  private final Queue<InterstitialInfo.NetworkMeta> readyNetworks = new ConcurrentLinkedQueue<>();
  /**
   * Queue size when the network list arrived; buildTrackingBundle compares it with the remaining
   * size.
   */
  private int networkCount;

  private String unitId = null;
  /**
   * Set by notifyLoaded and cleared when a new load starts or show begins.
   */
  private boolean loaded;
  /**
   * Set from load until notifyLoaded or failLoad.
   */
  private boolean loading;
  /**
   * Set from a successful show until notifyClosed or notifyShowFailed.
   */
  private boolean showing;
  InterstitialInfo interstitialInfo;

  public InterstitialAdController(Activity activity) {
    this.activity = activity;
    handler = new Handler(activity.getMainLooper());
  }

  /**
   * Rejects the call through failLoad while a load is running or an ad is on screen. Otherwise it
   * starts the server request and returns; the result reaches the listener later.
   */
  @Override
  public synchronized void load(final String unitId) {
    AdiscopeLogger.info("input.interstitial.load");

    if (loading) {
      failLoad(unitId, AdiscopeError.INTERNAL_ERROR, "Load api called while performing an load process");
      return;
    }

    if (showing) {
      failLoad(unitId, AdiscopeError.INTERNAL_ERROR, "cannot load. because interstitial is showing now");
      return;
    }

    // Clearing loaded makes isLoaded report false for the whole new load; unitId is kept for
    // isLoaded, show and the tracking events.
    loaded = false;
    loading = true;
    this.unitId = unitId;

    // step 1 - get interstitial info
    final String auth = AdiscopeSdk.getInstance().getEncodedFullUserId(unitId);
    Executor<InterstitialInfo> executor = NetworkClient.getApi().getInterstitialInfo(unitId, AdiscopeSdk.getInstance().getChildYn(), auth);
    NetworkClient.getInstance().request(executor, new Callback<InterstitialInfo>() {
      @Override
      public void onResponse(Executor<InterstitialInfo> call, Response<InterstitialInfo> response) {
        // A 401 is reported as INITIALIZE_ERROR and is tested before the generic success test
        // below.
        if (response.code() == 401) {
          AdiscopeLogger.debug("Initialize failed.");
          failLoad(unitId, AdiscopeError.INITIALIZE_ERROR, "getIntersitialInfo - response.code() == 401");
          return;
        }

        if (!response.isSuccessful()) {
          AdiscopeLogger.debug("Server response failed.");
          failLoad(unitId, AdiscopeError.INTERNAL_ERROR, "getIntersitialInfo - !response.isSuccessful()");
          return;
        }

        if (response.body() == null) {
          AdiscopeLogger.debug("Response body is empty");
          failLoad(unitId, AdiscopeError.INTERNAL_ERROR, "getIntersitialInfo - response.body() == null");
          return;
        }

        // Kept in the field. The unit must be both active and live, else SERVER_SETTING_ERROR; an
        // empty network list gives NO_FILL.
        interstitialInfo = response.body();

        if (!interstitialInfo.isActive()) {
          failLoad(unitId, AdiscopeError.SERVER_SETTING_ERROR, "getIntersitialInfo - !interstitialInfo.isActive()");
          return;
        }

        if (!interstitialInfo.isLive()) {
          failLoad(unitId, AdiscopeError.SERVER_SETTING_ERROR, "getIntersitialInfo - !interstitialInfo.isLive()");
          return;
        }

        if (interstitialInfo.getNetworks().isEmpty()) {
          failLoad(unitId, AdiscopeError.NO_FILL, "getIntersitialInfo - interstitialInfo.getNetworks().isEmpty()");
          return;
        }

        // step 2 - init/load ad network
        pendingNetworks.addAll(interstitialInfo.getNetworks());
        // Taken after addAll, so it counts every network of this load.
        networkCount = pendingNetworks.size();
        loadNextNetwork(unitId);
      }

      @Override
      public void onFailure(Executor<InterstitialInfo> call, Throwable t) {
        AdiscopeLogger.debug("Fail to query getIntersitialInfo");
        failLoad(unitId, AdiscopeError.NETWORK_ERROR, "getIntersitialInfo - onFailure");
      }
    });
  }

  /**
   * Peeks rather than polls, so the head stays as the marker that callbacks and the timeout
   * compare against. An empty queue ends the load with MEDIATION_ERROR, which is how the loop
   * stops after the last network fails.
   */
  private void loadNextNetwork(String unitId) {
    final InterstitialInfo.NetworkMeta meta = pendingNetworks.peek();
    if (pendingNetworks.isEmpty() || meta == null) {
      failLoad(unitId, AdiscopeError.MEDIATION_ERROR, AdiscopeDescription.NO_MORE_ITEM);
      return;
    }

    initAdapter(unitId, meta);
    loadAdapter(meta);
  }

  /**
   * Stamps the unit id onto meta so timeouts and callbacks can read it later. The bundle gets
   * child_yn first and then the server parameters, so a server key of the same name wins.
   */
  private void initAdapter(String unitId, InterstitialInfo.NetworkMeta meta) {
    final String adapterClassName = meta.getName();
    final String adiscopeTraceId = meta.getAdiscopeTraceId();

    meta.setUnitId(unitId);

    final Bundle bundle = new Bundle();
    bundle.putString("child_yn", AdiscopeSdk.getInstance().getChildYn());
    for (Map.Entry<String, String> entry : meta.getServerParameters().entrySet()) {
      bundle.putString(entry.getKey(), entry.getValue());
    }

    // Each network name is created and initialized at most once per controller; later loads reuse
    // the cached entry.
    if (!adapters.containsKey(adapterClassName)) {
      try {
        MediationInterstitialAdAdapter adapter = (MediationInterstitialAdAdapter) AdapterFactory.createAdapter(InterstitialAdController.class.getClassLoader(), adapterClassName);
        adapter.initializeInterstitial(activity, this, bundle);
        if (adapter.isInitializedInterstitial()) {
          adapters.put(adapterClassName, adapter);
        } else {
          adapters.put(adapterClassName, null);
          AdiscopeLogger.info("failed to initialize : " + adapterClassName);
        }
      } catch (ClassNotFoundException e) {
        // Nothing is stored on these paths, so loadAdapter finds no adapter and ends the load.
        AdiscopeLogger.info("Adiscope adapter not found : " + adapterClassName + ", exception : " + e);
      } catch (Throwable throwable) {
        AdiscopeLogger.info("Adiscope adapter load failed : " + adapterClassName + ", Throwable : " + throwable);
      }
    }
  }

  /**
   * Starts the adapter load and arms the timeout. With no usable adapter it ends the whole load
   * instead of moving to the next network.
   */
  private void loadAdapter(final InterstitialInfo.NetworkMeta meta) {
    final String adapterClassName = meta.getName();
    MediationInterstitialAdAdapter adapter = adapters.get(adapterClassName);

    if (adapter != null) {
      adapter.loadInterstitial(meta);

      // timeout
      Runnable r = new Runnable() {
        @Override
        public void run() {
          // Runs only if this network is still the head. Suppose networks A and B, with A silent:
          // after ten seconds A is polled and B loads. A late onAdLoaded from A then fails the
          // head check. If A had answered in time, the head has already moved or been cleared, so
          // this does nothing.
          if (loading && pendingNetworks.peek() == meta) {
            pendingNetworks.poll();
            loadNextNetwork(meta.getUnitId());
          }
        }
      };
      handler.removeCallbacks(r);
      // Delay in milliseconds, so ten seconds.
      handler.postDelayed(r, 10 * 1000);

    } else {
      // Clearing the queue drops the untried networks; the error uses the unitId field.
      pendingNetworks.clear();
      failLoad(unitId, AdiscopeError.INTERNAL_ERROR, "No adapters available");
    }
  }

  /**
   * Example: after loading "U1", isLoaded("U1") is true and isLoaded("U2") is false. Both are
   * false again once show clears loaded or a new load starts.
   */
  @Override
  public synchronized boolean isLoaded(String unitId) {
    if (loaded && !TextUtils.isEmpty(unitId) && unitId.equals(this.unitId)) {
      AdiscopeLogger.info("input.interstitial.isLoaded : " + unitId + " : true");
      return true;
    }

    AdiscopeLogger.info("input.interstitial.isLoaded : " + unitId + " : false");
    return false;
  }

  /**
   * Returns false only when an ad is already showing. When nothing is loaded it reports a show
   * failure to the listener but still returns true.
   */
  @Override
  public synchronized boolean show() {
    AdiscopeLogger.info("input.interstitial.show");

    if (showing) {
      AdiscopeLogger.error("cannot show. because interstitial is showing now");
      return false;
    }

    final String unitId = this.unitId;
    if (!loaded) {
      final Bundle bundle = new Bundle();
      bundle.putString("desc", "cannot show. because interstitial is not loaded");
      notifyShowFailed(unitId, AdiscopeError.INTERNAL_ERROR, bundle);

      return true;
    }

    // Both flags change before the post, so a second show call sees showing and isLoaded turns
    // false at once.
    showing = true;
    loaded = false;

    handler.post(new Runnable() {
      @Override
      public void run() {
        // Polling removes the ready network, so each loaded ad is shown once; a name with no
        // adapter is reported as NO_FILL.
        final InterstitialInfo.NetworkMeta meta = readyNetworks.poll();
        String adapterClassName = meta.getName();

        final Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : meta.getServerParameters().entrySet()) {
          bundle.putString(entry.getKey(), entry.getValue());
        }

        MediationInterstitialAdAdapter adapter = adapters.get(adapterClassName);

        if (adapter != null) {
          adapter.showInterstitial(unitId, meta);
        } else {
          final Bundle dummyBundle = new Bundle();
          dummyBundle.putString("desc", "no fill");
          notifyShowFailed(unitId, AdiscopeError.NO_FILL, dummyBundle);
        }
      }
    });

    return true;
  }

  @Override
  public void setInterstitialAdListener(InterstitialAdListener adListener) {
    AdiscopeLogger.info("input.interstitial.setInterstitialAdListener");

    this.adListener = adListener;
  }

  /**
   * The analytics event is sent for every load callback, even late ones, before the head check
   * decides whether the load acts on it.
   */
  @Override
  public void onAdLoaded(final InterstitialInfo.NetworkMeta meta) {
    AdiscopeLogger.debug("interstitial.onAdLoaded: " + adapters.get(meta.getName()).getName());

    Bundle bundle = buildTrackingBundle(null, meta);
    bundle.putInt("result", 1);
    bundle.putString("desc", "");
    AnalyticsReporter.getInstance().enqueue("interstitialNetworkLoad", bundle);


    // Callbacks from timed-out networks, or arriving after the load ended, stop here.
    if (!loading || pendingNetworks.peek() != meta) {
      return;
    }
    readyNetworks.add(meta);

    // load 성공한 네트워크가 여러개일 때 첫번째 네트워크에서 처리
    pendingNetworks.clear();

    // load 성공했을 때 noti 후 다음 네트워크 load 요청하지 않음
    notifyLoaded();
  }

  /**
   * meta may be null. The controller's unitId and the bundle as given are then used, and because
   * the head match is skipped, the current head is still dropped.
   */
  @Override
  public void onAdFailedToLoad(final InterstitialInfo.NetworkMeta meta, final AdiscopeError adiscopeError, final Bundle bundle) {
    String adapterName = "";
    String unitId = this.unitId;
    Bundle b2 = bundle;
    if (meta != null) {
      adapterName = adapters.get(meta.getName()).getName();
      unitId = meta.getUnitId();
      b2 = buildTrackingBundle(bundle, meta);
    }

    AdiscopeLogger.debug("interstitial.onAdFailedToLoad: " + adapterName + ", error: " + adiscopeError);

    // With meta and bundle both set, buildTrackingBundle returns that same object, so the result
    // lands in the reported bundle b2.
    bundle.putInt("result", 0);
    AnalyticsReporter.getInstance().enqueue("interstitialNetworkLoad", b2);

    if (!loading || (meta != null && pendingNetworks.peek() != meta)) {
      return;
    }
    // Drops the failed head; loadNextNetwork tries the next one or ends the load when none remain.
    pendingNetworks.poll();
    loadNextNetwork(unitId);
  }

  /**
   * Sends the interstitialView event before posting the listener callback.
   */
  @Override
  public void onAdOpened(InterstitialInfo.NetworkMeta meta) {
    MediationInterstitialAdAdapter adapter = adapters.get(meta.getName());

    AdiscopeLogger.debug("interstitial.onAdOpened: " + meta.getUnitId() + ", " + adapter.getName());

    Bundle bundle = buildTrackingBundle(null, meta);
    AnalyticsReporter.getInstance().enqueue("interstitialView", bundle);

    notifyOpened(meta.getUnitId());
  }

  /**
   * Reports the close to the server; notifyClosed then clears showing so load and show are
   * accepted again.
   */
  @Override
  public void onAdClosed(InterstitialInfo.NetworkMeta meta) {
    MediationInterstitialAdAdapter adapter = adapters.get(meta.getName());

    AdiscopeLogger.debug("interstitial.onAdClosed: " + meta.getUnitId() + ", " + adapter.getName());

    reportClose(meta.getUnitId(), adapter.getName());

    notifyClosed(meta.getUnitId());
  }

  /**
   * If the unit id, adapter or error is missing, the interstitialFailToShow event is skipped and
   * only the listener is told.
   */
  @Override
  public void onAdFailedToShow(InterstitialInfo.NetworkMeta meta, AdiscopeError adiscopeError, final Bundle bundle) {
    MediationInterstitialAdAdapter adapter = adapters.get(meta.getName());

    AdiscopeLogger.debug("interstitial.onAdFailedToShow: ");

    if (meta.getUnitId() == null || adapter == null || adiscopeError == null) {
      notifyShowFailed(meta.getUnitId(), adiscopeError, bundle);
      return;
    }

    AdiscopeLogger.debug("interstitial.onAdFailedToShow: " + meta.getUnitId() + ", " + adapter.getName()
        + ", error: " + adiscopeError);

    String adiscopeTraceId = meta.getAdiscopeTraceId();
    if (!TextUtils.isEmpty(adiscopeTraceId)) {
      bundle.putString("adiscopeTraceId", adiscopeTraceId);
    }

    // The returned bundle is the one passed in, so the tracking fields and errorCode also go into
    // the bundle that notifyShowFailed tags and enqueues as interstitialShowFail.
    Bundle b2 = buildTrackingBundle(bundle, meta);
    b2.putInt("errorCode", adiscopeError.getCode());
    AnalyticsReporter.getInstance().enqueue("interstitialFailToShow", b2);

    notifyShowFailed(meta.getUnitId(), adiscopeError, bundle);
  }

  /**
   * The flags change at once; only the listener call waits for the main thread.
   */
  private void notifyLoaded() {
    loading = false;
    loaded = true;

    if (adListener != null) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          AdiscopeLogger.info("output.interstitial.onInterstitialAdLoaded");

          adListener.onInterstitialAdLoaded();
        }
      });
    }
  }

  private void failLoad(final String unitId, final AdiscopeError error, final String desc) {
    failLoad(unitId, error, desc, null);
  }

  /**
   * Clears loading at once. The listener callback and the interstitialLoadFail event are both sent
   * only when a listener is set. A null unit id is sent as empty text, and the trace id is added
   * only when it is not empty.
   */
  private void failLoad(final String unitId, final AdiscopeError error, final String desc, final String adiscopeTraceId) {
    loading = false;

    if (adListener != null) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          AdiscopeLogger.error("output.interstitial.onInterstitialAdFailedToLoad : " + error + ", desc : " + desc);

          adListener.onInterstitialAdFailedToLoad(error);

          Bundle bundle = new Bundle();
          bundle.putString("unitId", unitId != null ? unitId.toUpperCase() : "");
          bundle.putInt("errorCode", error.getCode());
          bundle.putString("desc", desc);
          if (!TextUtils.isEmpty(adiscopeTraceId)) {
            bundle.putString("adiscopeTraceId", adiscopeTraceId);
          }
          AnalyticsReporter.getInstance().enqueue("interstitialLoadFail", bundle);
        }
      });
    }
  }

  /**
   * Leaves the flags as they are; showing stays set until the close or a show failure.
   */
  private void notifyOpened(final String unitId) {
    if (adListener != null) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          AdiscopeLogger.info("output.interstitial.onInterstitialAdOpened");
          adListener.onInterstitialAdOpened(unitId);
        }
      });
    }
  }

  /**
   * showing is cleared at once, before the posted callback runs.
   */
  private void notifyClosed(final String unitId) {
    showing = false;

    if (adListener != null) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          AdiscopeLogger.info("output.interstitial.onInterstitialAdClosed");
          adListener.onInterstitialAdClosed(unitId);
        }
      });
    }
  }

  /**
   * Clears showing at once and maps a null unit id to empty text so toUpperCase cannot fail. The
   * interstitialShowFail event, like the callback, is sent only when a listener is set.
   */
  private void notifyShowFailed(final String unitId, final AdiscopeError error, final Bundle bundle) {
    showing = false;

    final String finalUnitId = unitId != null ? unitId : "";
    if (adListener != null) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          AdiscopeLogger.error("output.interstitial.onInterstitialAdFailedToShow. unitId: " + finalUnitId + ", error: " + error);

          adListener.onInterstitialAdFailedToShow(finalUnitId, error);

          bundle.putString("unitId", finalUnitId.toUpperCase());
          bundle.putInt("errorCode", error.getCode());
          AnalyticsReporter.getInstance().enqueue("interstitialShowFail", bundle);
        }
      });
    }
  }

  // Reports the closed ad to the server; the result is ignored
  private void reportClose(String unitId, String adapterClassName) {
    // Uses the same encoded user id as load for auth and sends the unit id and adapter name.
    String auth = AdiscopeSdk.getInstance().getEncodedFullUserId(unitId);
    Executor<Void> executor = NetworkClient.getApi().trackInterstitialView(unitId, adapterClassName, auth);
    NetworkClient.getInstance().request(executor, new Callback<Void>() {
      @Override
      public void onResponse(Executor<Void> call, Response<Void> response) {
      }

      @Override
      public void onFailure(Executor<Void> call, Throwable t) {
      }
    });
  }

  /**
   * Fills the given bundle, or a new one. Network version and placement id stay empty unless an
   * adapter exists and reports a version; the placement id is then read from the server parameters
   * under the key the adapter names.
   */
  private Bundle buildTrackingBundle(Bundle bundle, InterstitialInfo.NetworkMeta meta) {
    MediationInterstitialAdAdapter adapter = adapters.get(meta.getName());

    String networkVersion = "";
    String placementId = "";
    if (adapter != null && adapter.getVersionName() != null) {
      networkVersion = adapter.getVersionName();
      placementId = meta.getServerParameters().get(adapter.getInterstitialPlacementId());
    }

    if (bundle == null) {
      bundle = new Bundle();
    }

    // Counts networks already removed from the queue. With 3 networks, the first network at the
    // head gives 3-3=0 and the second gives 1. After onAdLoaded clears the queue, later events
    // give 3.
    bundle.putString("network_load_order", Utils.convertCount(networkCount-pendingNetworks.size(), networkCount));
    bundle.putString("network", meta.getName());
    bundle.putString("adiscopeTraceId", meta.getAdiscopeTraceId());
    bundle.putString("networkVersion", networkVersion);
    bundle.putString("placement_id", placementId);
    // Uses the controller's field, not meta's unit id.
    bundle.putString("unitId", unitId);
    bundle.putString("userId", AdiscopeSdk.getInstance().getUserId());
    return bundle;
  }
}
