/*
 * Members a network adapter exposes: name and version strings, a trace id setter and lifecycle
 * hooks.
 */
package com.fendabex.adiscope.mediation;

/**
 * IMediationAdapter
 * Adapter present by Adiscope
 */
public interface IMediationAdapter {
    String getVersionName();
    String getName();
    void setAdiscopeTraceId(String traceId);
    void onResume();
    void onPause();
    void onDestroy();
}
