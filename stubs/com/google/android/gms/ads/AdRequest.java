// Stand-in for the Google Mobile Ads SDK (AdMob / Ad Manager): only on Google's Maven repository;
// serves no ads and makes no network requests.
package com.google.android.gms.ads;

/**
 * An ad request; the real one carries targeting, none of which is set by the callers.
 */
public class AdRequest {

    protected AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
