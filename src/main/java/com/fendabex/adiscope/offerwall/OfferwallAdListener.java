/*
 * Offerwall show callbacks, each naming the unit. There are no load callbacks.
 */
package com.fendabex.adiscope.offerwall;

import com.fendabex.adiscope.AdiscopeError;

public interface OfferwallAdListener {
    void onOfferwallAdOpened(String unitId);

    void onOfferwallAdFailedToShow(String unitId, AdiscopeError error);

    void onOfferwallAdClosed(String unitId);
}
