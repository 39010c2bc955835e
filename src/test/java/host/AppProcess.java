/*
 * Resets, by reflection, static fields of the app's classes and of the ad network classes to the
 * values they hold at process start, so each Robolectric test begins as a fresh process would.
 * restart works through a fixed list of class and field names: set writes a static field, get
 * reads one, and setIn writes an instance field of a singleton fetched through its getInstance
 * method. A name that matches no class or declared field makes restart throw at that point, and
 * the fields after it keep their old values.
 */
package host;

import java.lang.reflect.Field;

/**
 * Robolectric keeps the app's static state from one test to the next, where Android would start a
 * new process: this puts back what the app's statics hold at process start.
 */
public final class AppProcess {
    private AppProcess() {}

    public static void restart() throws Exception {
        set("com.peldatia.android.bandsdk.BandManagerFactory", "instance", null);
        set("com.peldatia.android.bandsdk.BandManagerFactory", "config", null);
        set("com.tortara.games.NwAndroidPlugin.NwActivity", "ALARM_DATA", "");
        set("com.brareno.base.PPBase$Factory", "instance", null);
        set("com.fendabex.adiscope.core.AdiscopeSdk", "instance", null);
        set("com.fendabex.adiscope.core.network.NetworkClient", "instance", null);
        // The offerwall activity keeps its last items, unit and running instance in statics;
        // nulling them and zeroing its counters drops what a previous test left there.
        String offerwall = "com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity";
        for (String field : new String[] {"lastOfferwallItem", "lastSponsorshipItem", "lastRemovableOfferwallItem",
                "lastRemovableSponsorshipItem", "unitId", "runningInstance"}) {
            set(offerwall, field, null);
        }
        set(offerwall, "needsReload", false);
        set(offerwall, "refreshCount", 0);
        // the ad networks' stand-ins remember their initialization for the life of the process
        for (String network : new String[] {"com.facebook.ads.AudienceNetworkAds", "com.vungle.warren.Vungle",
                "com.unity3d.ads.UnityAds"}) {
            set(network, "sInitialized", false);
        }
        set("com.tapjoy.Tapjoy", "sConnected", false);
        set("com.mintegral.msdk.out.MIntegralSDKFactory", "sSdk", null);
        ((java.util.Set<?>) get("com.unity3d.ads.UnityAds", "sListeners")).clear();
        for (String reporter : new String[] {"com.fendabex.adiscope.core.analytics.AnalyticsReporter",
                "com.fendabex.adiscope.core.transaction.TransactionReporter"}) {
            // Each reporter is reached through its own getInstance, so the existing singleton is
            // kept and only its queue and sending flag are cleared.
            Object instance = Class.forName(reporter).getMethod("getInstance").invoke(null);
            setIn(instance, "queue", null);
            setIn(instance, "sending", false);
        }
    }

    /**
     * Looks only at fields declared on the object's runtime class, not on its superclasses.
     */
    private static void setIn(Object target, String field, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    /**
     * The field must be static: a null target is only accepted for statics.
     */
    private static Object get(String cls, String field) throws Exception {
        Field f = Class.forName(cls).getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    private static void set(String cls, String field, Object value) throws Exception {
        Field f = Class.forName(cls).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
