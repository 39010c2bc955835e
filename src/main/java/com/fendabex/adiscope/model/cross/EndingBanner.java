/*
 * Serializable wrapper around a single DisplayAd, exposed read-only; its fixed serialVersionUID
 * must stay unchanged for earlier serialized instances to deserialize.
 */
package com.fendabex.adiscope.model.cross;

import java.io.Serializable;

public class EndingBanner implements Serializable {
    private static final long serialVersionUID = -2330319575388394284L;

    private DisplayAd displayAd;

    public DisplayAd getDisplayAd() {
        return displayAd;
    }

    @Override
    public String toString() {
        return "EndingBanner{" +
                "displayAd=" + displayAd +
                '}';
    }
}
