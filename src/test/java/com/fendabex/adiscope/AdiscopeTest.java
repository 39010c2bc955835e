/*
 * Tests the ad-mediation SDK's static entry points, played through a Session against the ad
 * platform server. Most tests first initialize from the manifest values, then load and show
 * rewarded or interstitial units through listener instances. They check both the listener
 * callbacks and what the server recorded, such as views, rewards, bid requests and analytics
 * reports. Server-side counts are taken before an action and compared afterwards, often after a
 * wait so the reports can arrive.
 */
package com.fendabex.adiscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import host.Session;
import standin.AdPlatformServer;

/** The ad-mediation SDK's static entry points, played from the start against the ad-platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdiscopeTest {
    /**
     * Prefix for calling a static method of the SDK's core class from a script line.
     */
    private static final String ADISCOPE = "static com.fendabex.adiscope.core.Adiscope ";
    private Session session;

    @Before
    public void start() throws Exception {
        session = new Session();
    }

    private String callback(String start) throws Exception {
        // Waits for the next listener callback whose name starts with the given text and returns
        // its arguments as emitted.
        return session.next("callback " + start);
    }

    /** Initializes from the manifest's media id and secret, as the game does first. */
    private void initialized() throws Exception {
        // With only the context and listener given, the media id and secret come from the
        // manifest. A successful start reports ["true"].
        session.play(ADISCOPE + "initialize [null,\"init\"]");
        assertEquals("[\"true\"]", callback("AdiscopeInitializeListener.onInitialized"));
    }

    @Test
    public void initializeSignsTheSessionAndAWrongSecretFails() throws Exception {
        // The right media id with a wrong secret fails initialization, and isInitialized then
        // reports false.
        session.play(ADISCOPE + "initialize [null,\"" + Host.AD_MEDIA_ID + "\",\"wrong-secret\",\"init\"]");
        assertEquals("[\"false\"]", callback("AdiscopeInitializeListener.onInitialized"));
        session.play(ADISCOPE + "isInitialized []");
        assertEquals("false", session.next("return"));
        session.play(ADISCOPE + "initialize [null,\"init\"]");
        assertEquals("[\"true\"]", callback("AdiscopeInitializeListener.onInitialized"));
        // The three return lines are read in order: initialized, the setUserId result and the
        // network version JSON.
        session.play(ADISCOPE + "isInitialized []", ADISCOPE + "setUserId [\"user-7\"]", ADISCOPE + "getNetworkVersion []");
        assertEquals("true", session.next("return"));
        assertEquals("true", session.next("return"));
        assertTrue(session.next("return").contains("\"tapjoy\":\"12.7.1.1\""));
    }

    @Test
    public void unitStatusComesFromTheServerOrItsFallback() throws Exception {
        initialized();
        session.play(ADISCOPE + "getUnitStatus [\"RV_MATGO\",\"status\"]");
        // The callback's two arguments are the error, here "null", and the unit status.
        assertEquals("[\"null\",\"UnitStatus{live=true, active=true}\"]", callback("IUnitStatus.onResult"));
        session.play(ADISCOPE + "getUnitStatus [\"NO_SUCH_UNIT\",\"status\"]");
        assertTrue(callback("IUnitStatus.onResult").contains("live=false"));
        // An unknown unit reports live=false, and its status path on the server was requested at
        // least twice.
        assertTrue(AdPlatformServer.get().count("/status/unit/NO_SUCH_UNIT") >= 2);
    }

    @Test
    public void aRewardedVideoLoadsShowsRewardsAndCloses() throws Exception {
        initialized();
        session.play("rv = " + ADISCOPE + "getRewardedVideoAdInstance [null]",
                "rv.setRewardedVideoAdListener [\"listener\"]", "rv.load [\"RV_MATGO\"]");
        assertEquals("[\"RV_MATGO\"]", callback("RewardedVideoAdListener.onRewardedVideoAdLoaded"));
        // Views are counted before showing, so the later comparison sees only new reports.
        int views = AdPlatformServer.get().views().size();
        session.play("rv.isLoaded [\"RV_MATGO\"]", "rv.show []");
        // The return line of isLoaded is "return true", so nothing follows the matched prefix.
        assertEquals("", session.next("return true"));
        callback("RewardedVideoAdListener.onRewardedVideoAdOpened");
        callback("RewardedVideoAdListener.onRewarded");
        callback("RewardedVideoAdListener.onRewardedVideoAdClosed");
        // Gives the view report time to reach the server.
        session.play("wait 500");
        assertTrue(AdPlatformServer.get().views().size() > views);
    }

    @Test
    public void eachNetworkAdapterShowsARewardedVideo() throws Exception {
        String[] networks = {"admob", "applovin", "fan", "mobvista", "tapjoy", "unityads", "vungle"};
        for (String network : networks) {
            // Each network gets its own unit, RV_<network>, whose waterfall holds only that
            // network; no interstitial unit is set.
            AdPlatformServer.get().setUnits(Host.AD_MEDIA_ID, "RV_" + network, java.util.Arrays.asList(network), null, null);
        }
        initialized();
        session.play("rv = " + ADISCOPE + "getRewardedVideoAdInstance [null]", "rv.setRewardedVideoAdListener [\"listener\"]");
        for (String network : networks) {
            session.play("rv.load [\"RV_" + network + "\"]");
            assertEquals("[\"RV_" + network + "\"]", callback("RewardedVideoAdListener.onRewardedVideoAdLoaded"));
            session.play("rv.show []");
            callback("RewardedVideoAdListener.onRewarded");
            callback("RewardedVideoAdListener.onRewardedVideoAdClosed");
            session.play("wait 300");
            // The view record for the unit must name the network that served it.
            assertTrue(network, AdPlatformServer.get().views().toString().contains("unitId=RV_" + network + ", network=" + network));
        }
    }

    @Test
    public void anInterstitialLoadsShowsAndClosesForAnAdultUser() throws Exception {
        initialized();
        // The child flag is set to "no" before the interstitial is requested.
        session.play("opt = " + ADISCOPE + "getOptionSetterInstance [null]", "opt.setChildYN [\"no\"]",
                "is = " + ADISCOPE + "getInterstitialAdInstance [null]",
                "is.setInterstitialAdListener [\"listener\"]", "is.load [\"IS_MATGO\"]");
        callback("InterstitialAdListener.onInterstitialAdLoaded");
        session.play("is.show []");
        assertEquals("[\"IS_MATGO\"]", callback("InterstitialAdListener.onInterstitialAdOpened"));
        assertEquals("[\"IS_MATGO\"]", callback("InterstitialAdListener.onInterstitialAdClosed"));
        session.play("wait 300");
        assertTrue(AdPlatformServer.get().views().toString().contains("kind=interstitial, unitId=IS_MATGO"));
        // the child flag went to the server and came back in the unit's parameters to AdMob
        java.lang.reflect.Field global = com.google.android.gms.ads.MobileAds.class.getDeclaredField("sRequestConfiguration");
        global.setAccessible(true);
        java.lang.reflect.Field tag = com.google.android.gms.ads.RequestConfiguration.class.getDeclaredField("tagForChildDirectedTreatment");
        tag.setAccessible(true);
        assertEquals(0, tag.get(global.get(null)));
    }

    @Test
    public void crossPromotionAnswersFromTheDeclaredAds() throws Exception {
        String cross = "static com.fendabex.adiscope.util.ServerCallUsingAdiscope ";
        initialized();
        session.play("static com.fendabex.adiscope.util.CrossUtil getAdiscopeMediaId []",
                cross + "crossInit [\"cb\"]", cross + "getMoreGames [\"cb\"]");
        // The cross-promotion media id must match the one the host declares.
        assertEquals(Host.AD_MEDIA_ID, session.next("return"));
        // The first response belongs to crossInit and the second to getMoreGames.
        assertTrue(callback("Callback.onResponse").contains("itemId"));
        assertTrue(callback("Callback.onResponse").contains("com.tortara.games.poker"));
    }

    @Test
    public void viewsAreReportedFromThePersistentQueueOnFlush() throws Exception {
        initialized();
        session.play("is = " + ADISCOPE + "getInterstitialAdInstance [null]",
                "is.setInterstitialAdListener [\"listener\"]", "is.load [\"IS_MATGO\"]");
        callback("InterstitialAdListener.onInterstitialAdLoaded");
        session.play("is.show []");
        callback("InterstitialAdListener.onInterstitialAdClosed");
        // Reports already received are counted so that only what the flush sends is compared.
        int reports = AdPlatformServer.get().analyticsReports().size();
        // The flush sends the queued events, and the 800 ms wait lets them reach the server.
        session.play("reporter = static com.fendabex.adiscope.core.analytics.AnalyticsReporter getInstance []", "reporter.flush []", "wait 800");
        assertTrue(AdPlatformServer.get().analyticsReports().size() > reports);
        assertTrue(AdPlatformServer.get().analyticsReports().toString().contains("interstitialView"));
    }

    @Test
    public void theWaterfallFallsThroughToTheNextNetwork() throws Exception {
        // The RV_FALL waterfall names an unknown network first and vungle second, so a successful
        // load has to come from the second entry.
        AdPlatformServer.get().setUnits(Host.AD_MEDIA_ID, "RV_FALL", java.util.Arrays.asList("nosuchnetwork", "vungle"), "IS_MATGO",
                java.util.Arrays.asList("admob"));
        initialized();
        session.play("rv = " + ADISCOPE + "getRewardedVideoAdInstance [null]", "rv.setRewardedVideoAdListener [\"listener\"]",
                "rv.load [\"RV_FALL\"]");
        assertEquals("[\"RV_FALL\"]", callback("RewardedVideoAdListener.onRewardedVideoAdLoaded"));
        session.play("rv.show []");
        callback("RewardedVideoAdListener.onRewardedVideoAdClosed");
        session.play("wait 500");
        assertTrue(AdPlatformServer.get().views().toString(), AdPlatformServer.get().views().toString().contains("vungle"));
    }

    @Test
    public void fanIsLoadedWithAnAuctionBidAfterTheOptionsAreSet() throws Exception {
        AdPlatformServer.get().setUnits(Host.AD_MEDIA_ID, "RV_FAN", java.util.Arrays.asList("fan"), "IS_MATGO", java.util.Arrays.asList("admob"));
        initialized();
        // Bid requests are counted before the load so that the new auction bid shows as an
        // increase.
        int bids = AdPlatformServer.get().bidRequests().size();
        session.play("opt = " + ADISCOPE + "getOptionSetterInstance [null]", "opt.setChildYN [\"Y\"]",
                "static com.fendabex.adiscope.util.OpenLogger isEnable []",
                "rv = " + ADISCOPE + "getRewardedVideoAdInstance [null]", "rv.setRewardedVideoAdListener [\"listener\"]", "rv.load [\"RV_FAN\"]");
        // isEnable returns false, and the prefix "return false" leaves nothing after it.
        assertEquals("", session.next("return false"));
        assertEquals("[\"RV_FAN\"]", callback("RewardedVideoAdListener.onRewardedVideoAdLoaded"));
        assertTrue(AdPlatformServer.get().bidRequests().size() > bids);
        // Loading the unit also requested its info path on the server.
        assertTrue(AdPlatformServer.get().count("/info/unit/RV_FAN") >= 1);
    }

    @Test
    public void aRewardTheServerMissedIsQueuedAndSentAgain() throws Exception {
        initialized();
        session.play("rv = " + ADISCOPE + "getRewardedVideoAdInstance [null]", "rv.setRewardedVideoAdListener [\"listener\"]",
                "rv.load [\"RV_MATGO\"]");
        callback("RewardedVideoAdListener.onRewardedVideoAdLoaded");
        int rewards = AdPlatformServer.get().rewards().size();
        // The next reward report fails on the server, so after the close the reward count is
        // unchanged.
        AdPlatformServer.get().failNextRewards(1);
        session.play("rv.show []");
        callback("RewardedVideoAdListener.onRewardedVideoAdClosed");
        session.play("wait 500");
        assertEquals(rewards, AdPlatformServer.get().rewards().size());
        // the transaction reporter looks at its queue every 30 seconds
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
        session.play("wait 800");
        // The retried reward arrives exactly once.
        assertEquals(rewards + 1, AdPlatformServer.get().rewards().size());
    }

    @Test
    public void anUnknownUnitFailsToLoadAndNothingLoadedFailsToShow() throws Exception {
        initialized();
        session.play("rv = " + ADISCOPE + "getRewardedVideoAdInstance [null]", "rv.setRewardedVideoAdListener [\"listener\"]",
                "rv.show []", "rv.load [\"NO_SUCH_UNIT\"]");
        callback("RewardedVideoAdListener.onRewardedVideoAdFailedToShow");
        assertTrue(callback("RewardedVideoAdListener.onRewardedVideoAdFailedToLoad").startsWith("[\"NO_SUCH_UNIT\""));
    }
}
