package com.fendabex.adiscope.adapter.applovin;

/**
 * Version of this adapter, read by reflection when the adapter is created.
 */
public final class BuildConfig {
    public static final String VERSION_NAME = "9.14.10.2";
}
