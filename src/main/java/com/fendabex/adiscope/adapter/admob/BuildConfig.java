package com.fendabex.adiscope.adapter.admob;

/**
 * Version of this adapter, read by reflection when the adapter is created.
 */
public final class BuildConfig {
    public static final String VERSION_NAME = "20.2.0.0";
}
