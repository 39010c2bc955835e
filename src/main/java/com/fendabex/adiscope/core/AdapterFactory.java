/*
 * Loads mediation adapters by name through reflection and checks that each one is new enough.
 * createAdapter resolves the class name with AdapterResolver and instantiates it. It then reads
 * the adapter package's BuildConfig.VERSION_NAME and passes it to VersionChecker, which throws
 * when the version falls short. getNetworkVersions reuses the same version lookup to report which
 * adapters are bundled.
 */
package com.fendabex.adiscope.core;

import android.content.Context;
import android.text.TextUtils;

import com.fendabex.adiscope.core.adapter.AdapterResolver;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;

public class AdapterFactory {

    /**
     * These nine names are the ones getNetworkVersions reports; VersionChecker also accepts
     * admanager, which is not listed here.
     */
    public static final HashSet<String> SUPPORTED_NETWORKS = new HashSet<>(Arrays.asList(
            "adcolony",
            "admob",
            "applovin",
            "fan",
            "ironsource",
            "mobvista",
            "tapjoy",
            "unityads",
            "vungle"));

    public static Object createAdapter(ClassLoader classLoader, String adapterName)
            throws VersionChecker.InvalidVersionException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchFieldException {
        Class<?> adapterClass = classLoader.loadClass(AdapterResolver.getAdapterClassName(adapterName));

        // The instance is built before the version check, so its constructor runs even when
        // checkVersion then throws InvalidVersionException.
        Object adapter = adapterClass.newInstance();
        String version = getAdapterVersion(classLoader, adapterName);

        VersionChecker.checkVersion(version, adapterName);

        return adapter;

    }

    public static String getAdapterVersion(ClassLoader classLoader, String adapterName)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchFieldException {
        // Each adapter package must carry its own BuildConfig; if it is absent the lookup surfaces
        // as ClassNotFoundException.
        Class<?> buildConfigClass = classLoader.loadClass(AdapterResolver.getAdapterPackage(adapterName) + ".BuildConfig");
        Object buildConfigInstance = buildConfigClass.newInstance();
        Field versionField = buildConfigClass.getField("VERSION_NAME");

        return (String) versionField.get(buildConfigInstance);
    }

    public static String getBidderToken(Context context, ClassLoader classLoader)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // Looks the class up with Class.forName, builds it through its declared no-argument
        // constructor and calls its getBidderToken(Context) reflectively.
        Class<?> fanAdapterClass = Class.forName(AdapterResolver.getAdapterPackage("fan") + ".FanAdapter");
        
        Constructor<?> constructor = fanAdapterClass.getDeclaredConstructor();
        Method bidderToken = fanAdapterClass.getDeclaredMethod("getBidderToken", Context.class);

        return (String) bidderToken.invoke(constructor.newInstance(), context);
    }

    public static String getNetworkVersions() {
        JSONObject json = new JSONObject();
        for (String adapter : SUPPORTED_NETWORKS) {
            // Any failure for a name, such as an adapter that is not on the classpath, just drops
            // that key, and empty versions are left out too. With only vungle present the result
            // has one key; with none it is "{}".
            try {
                String version = getAdapterVersion(AdapterFactory.class.getClassLoader(), adapter);
                if (!TextUtils.isEmpty(version)) {
                    json.put(adapter, version);
                }
            } catch (Exception e) {
                // adapter not bundled; skip it
            }
        }

        return json.toString();
    }
}
