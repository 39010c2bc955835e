package com.fendabex.adiscope.adapter.unityads;

/**
 * Version of this adapter, read by reflection when the adapter is created.
 */
public final class BuildConfig {
    public static final String VERSION_NAME = "3.5.0.7";
}
