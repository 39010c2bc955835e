// Stand-in for the Google Mobile Ads SDK (AdMob / Ad Manager): only on Google's Maven repository;
// serves no ads and makes no network requests.
package com.google.android.gms.ads.initialization;

/**
 * Status handed to the init listener; the callers read nothing from it.
 */
public interface InitializationStatus {
}
