/*
 * Translates an adapter type key into the Java package and the fully qualified class name of its
 * adapter, so callers can find adapter code from a string. Both lookups match the key exactly,
 * including case, and any key that is not listed yields an empty string rather than null.
 */
package com.fendabex.adiscope.core.adapter;

public class AdapterResolver {

    /**
     * "admob" and "admanager" fall through to the same admob package, so one package hosts two
     * adapters. Passing null throws NullPointerException, as any switch on a null String does.
     */
    public static String getAdapterPackage(String adapterType) {
        // Stays empty for unknown keys: for example, "AdMob" with capital letters returns ""
        // because matching is exact.
        String result = "";

        switch (adapterType) {
            case "unityads": {
                result = "com.fendabex.adiscope.adapter.unityads";
                break;
            }
            case "admob":
            case "admanager": {
                result = "com.fendabex.adiscope.adapter.admob";
                break;
            }
            case "ironsource": {
                result = "com.fendabex.adiscope.adapter.ironsource";
                break;
            }
            case "applovin": {
                result = "com.fendabex.adiscope.adapter.applovin";
                break;
            }
            case "tapjoy": {
                result = "com.fendabex.adiscope.adapter.tapjoy";
                break;
            }
            case "fan": {
                result = "com.fendabex.adiscope.adapter.fan";
                break;
            }
            case "vungle": {
                result = "com.fendabex.adiscope.adapter.vungle";
                break;
            }
            case "mobvista": {
                result = "com.fendabex.adiscope.adapter.mobvista";
                break;
            }
            case "adcolony": {
                result = "com.fendabex.adiscope.adapter.adcolony";
                break;
            }
        }
        return result;
    }

    /**
     * Unlike the package lookup, "admob" and "admanager" map to two distinct classes inside the
     * same admob package. When adding a network, keep both methods in step so that each class name
     * starts with the package returned for the same key.
     */
    public static String getAdapterClassName(String adapterType) {
        String result = "";

        switch (adapterType) {
            case "unityads": {
                result = "com.fendabex.adiscope.adapter.unityads.UnityAdsAdapter";
                break;
            }
            case "admob": {
                result = "com.fendabex.adiscope.adapter.admob.AdMobAdapter";
                break;
            }
            case "admanager": {
                result = "com.fendabex.adiscope.adapter.admob.AdmanagerAdapter";
                break;
            }
            case "ironsource": {
                result = "com.fendabex.adiscope.adapter.ironsource.IronSourceAdapter";
                break;
            }
            case "applovin": {
                result = "com.fendabex.adiscope.adapter.applovin.AppLovinAdapter";
                break;
            }
            case "tapjoy": {
                result = "com.fendabex.adiscope.adapter.tapjoy.TapJoyAdapter";
                break;
            }
            case "fan": {
                result = "com.fendabex.adiscope.adapter.fan.FanAdapter";
                break;
            }
            case "vungle": {
                result = "com.fendabex.adiscope.adapter.vungle.VungleAdapter";
                break;
            }
            case "mobvista": {
                result = "com.fendabex.adiscope.adapter.mobvista.MobVistaAdapter";
                break;
            }
            case "adcolony": {
                result = "com.fendabex.adiscope.adapter.adcolony.AdColonyAdapter";
                break;
            }
        }
        return result;
    }
}
