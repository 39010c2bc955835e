// Stand-in for the AppLovin SDK (its obfuscated public names, as the adiscope adapter calls them):
// no artifact has these names; serves no ads and makes no network requests.
package com.applovin.e;

import java.util.Map;

/**
 * Reward listener; the map of a verified reward holds "currency" and "amount".
 */
public interface e {
    void userRewardVerified(a_2 ad, Map<String, String> response);

    void userOverQuota(a_2 ad, Map<String, String> response);

    void userRewardRejected(a_2 ad, Map<String, String> response);

    void validationRequestFailed(a_2 ad, int responseCode);
}
