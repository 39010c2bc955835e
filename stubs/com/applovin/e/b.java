// Stand-in for the AppLovin SDK (its obfuscated public names, as the adiscope adapter calls them):
// no artifact has these names; serves no ads and makes no network requests.
package com.applovin.e;

/**
 * Click listener.
 */
public interface b {
    void adClicked(a_2 ad);
}
