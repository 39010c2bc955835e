// Stand-in for the Google Mobile Ads SDK (AdMob / Ad Manager): only on Google's Maven repository;
// serves no ads and makes no network requests.
package com.google.android.gms.ads.rewarded;

/**
 * The reward of a rewarded ad unit: its type and amount.
 */
public interface RewardItem {
    String getType();

    int getAmount();
}
