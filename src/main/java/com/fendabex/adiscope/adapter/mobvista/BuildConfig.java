package com.fendabex.adiscope.adapter.mobvista;

/**
 * Version of this adapter, read by reflection when the adapter is created.
 */
public final class BuildConfig {
    public static final String VERSION_NAME = "15.4.31.3";
}
