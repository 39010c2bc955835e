// Stand-in for the AppLovin SDK (its obfuscated public names, as the adiscope adapter calls them):
// no artifact has these names; serves no ads and makes no network requests.
package com.applovin.e;

/**
 * The SDK configuration handed to the init listener; the callers read nothing from it.
 */
public class n {
}
