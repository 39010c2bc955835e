/*
 * Same shape as FullScreenBanner, a Serializable list of DisplayAd entries, but under its own
 * class and serialVersionUID, so the two serialize independently.
 */
package com.fendabex.adiscope.model.cross;

import java.io.Serializable;
import java.util.List;

public class MoreGamesBanner implements Serializable {
    private static final long serialVersionUID = -7693581445531222791L;

    private List<DisplayAd> displayAdList;

    public List<DisplayAd> getDisplayAdList() {
        return displayAdList;
    }

    @Override
    public String toString() {
        return "MoreGamesBanner{" +
                "displayAdList=" + displayAdList +
                '}';
    }
}
