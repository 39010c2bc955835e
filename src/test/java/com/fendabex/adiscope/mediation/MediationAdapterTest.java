/*
 * Robolectric tests that drive a Tapjoy adapter, or a subclass whose loads never report back,
 * through initialize and loadAd, and check the listener callbacks it fires. Each callback's name
 * is appended to one shared list, and the tests compare that list's order. Between steps the main
 * looper is idled or its clock advanced, so that posted callbacks and timeouts actually run.
 * Reflection on Tapjoy's static fields forces its connection state and reads back the user id.
 */
package com.fendabex.adiscope.mediation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.fendabex.adiscope.adapter.tapjoy.TapJoyAdapter;
import com.fendabex.adiscope.adapter.tapjoy.TapJoyMediationEventForwarder;
import com.fendabex.adiscope.core.model.UnitInfo;
import com.fendabex.adiscope.mediation.reward.IMediationRewardedVideoAdListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** A network adapter's load and its timeout, as the rewarded-video mediator drives them. */
@RunWith(RobolectricTestRunner.class)
public class MediationAdapterTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<>();
    /**
     * The proxy answers every listener method by appending that method's name to calls and
     * returning null.
     */
    private final IMediationRewardedVideoAdListener listener = (IMediationRewardedVideoAdListener) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] {IMediationRewardedVideoAdListener.class},
            (proxy, method, args) -> {
                calls.add(method.getName());
                return null;
            });

    private static UnitInfo.NetworkMeta meta(String placementId) {
        UnitInfo.NetworkMeta meta = new UnitInfo.NetworkMeta();
        // The adapter looks the placement up under its placement-id key, and SilentNetwork reads
        // it back the same way.
        meta.getServerParameters().put("placement_id", placementId);
        return meta;
    }

    private static Bundle params() {
        Bundle params = new Bundle();
        params.putString("app_id", "app");
        params.putString("unitId", "RV_TJ");
        // The third test advances the clock 1000 ms at a time, matching this timeout.
        params.putInt("networkTimeout", 1000);
        return params;
    }

    /**
     * These fields are static, so callers pass null as the receiver to get or set them.
     */
    private static Field tapjoy(String name) throws Exception {
        Field field = Tapjoy.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void aTapjoyContentCallbackWithNoLoadWaitingIsIgnored() {
        // There is no assertion, so the test passes as long as these callbacks throw nothing when
        // no load is pending.
        TJPlacementListener events = new TapJoyMediationEventForwarder(activity).getNetworkLoadListener();
        TJPlacement placement = Tapjoy.getPlacement("p1", events);
        events.onRequestSuccess(placement);
        events.onContentReady(placement);
    }

    @Test
    public void aTapjoyLoadAfterAFailedUserIdSetRetriesItUnderTheTraceId() throws Exception {
        TapJoyAdapter adapter = new TapJoyAdapter();
        adapter.initialize(activity, null, listener, params());
        shadowOf(Looper.getMainLooper()).idle();
        // With Tapjoy reported as disconnected, this first load is expected to end in
        // onAdFailedToLoad.
        tapjoy("sConnected").set(null, false);
        adapter.setAdiscopeTraceId("trace-1");
        adapter.loadAd(meta("p1"));
        shadowOf(Looper.getMainLooper()).idle();
        // The connection is restored, so the repeated load should succeed and leave sUserId set to
        // trace-1.
        tapjoy("sConnected").set(null, true);
        adapter.setAdiscopeTraceId("trace-1");
        adapter.loadAd(meta("p1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("trace-1", tapjoy("sUserId").get(null));
        assertEquals(Arrays.asList("onInitializationSucceeded", "onAdFailedToLoad", "onAdLoaded"), calls);
    }

    @Test
    public void aLoadTimesOutAfterAnEarlierTimeoutFoundItsAdLoaded() {
        SilentNetwork adapter = new SilentNetwork();
        adapter.initialize(activity, null, listener, params());
        // Runs initialization to onInitializationSucceeded before any load starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        adapter.loadAd(meta("p1"));
        // p1 is marked ready before its 1000 ms wait runs out, so the timeout finds it loaded and
        // reports onAdLoaded.
        adapter.ready.add("p1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // p2 is never marked ready, so its timeout reports onAdFailedToLoad.
        adapter.loadAd(meta("p2"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(Arrays.asList("onInitializationSucceeded", "onAdLoaded", "onAdFailedToLoad"), calls);
    }

    /** Tapjoy's connect, with loads that never report back; an ad is ready once the test says so. */
    private static class SilentNetwork extends TapJoyAdapter {
        /**
         * Placement ids the test has declared loaded.
         */
        final Set<String> ready = new HashSet<>();

        @Override
        protected void loadPlacement(UnitInfo.NetworkMeta networkMeta) {
            // Only the timeout waiter starts, so the timeout alone decides the load's outcome.
            startLoadEventWaiter(networkMeta);
        }

        @Override
        public boolean isLoaded(UnitInfo.NetworkMeta networkMeta) {
            return ready.contains(networkMeta.getServerParameters().get(getPlacementIdKey()));
        }
    }
}
