// Stand-in for the AppLovin SDK (its obfuscated public names, as the adiscope adapter calls them):
// no artifact has these names; serves no ads and makes no network requests.
package com.applovin.e;

/**
 * Video playback listener.
 */
public interface i {
    void videoPlaybackBegan(a_2 ad);

    void videoPlaybackEnded(a_2 ad, double percentViewed, boolean fullyWatched);
}
