package com.fendabex.adiscope.adapter.fan;

/**
 * Version of this adapter, read by reflection when the adapter is created.
 */
public final class BuildConfig {
    public static final String VERSION_NAME = "6.4.0.5";
}
