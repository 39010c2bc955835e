package com.fendabex.adiscope.adapter.tapjoy;

/**
 * Version of this adapter, read by reflection when the adapter is created.
 */
public final class BuildConfig {
    public static final String VERSION_NAME = "12.7.1.1";
}
