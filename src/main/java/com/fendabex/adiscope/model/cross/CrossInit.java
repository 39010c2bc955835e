/*
 * Wraps a list of EndingPopupImageUrl entries; with no setter or constructor here, the list stays
 * null until assigned.
 */
package com.fendabex.adiscope.model.cross;

import java.util.List;

public class CrossInit {

    private List<EndingPopupImageUrl> images;

    public List<EndingPopupImageUrl> getImages() {
        return images;
    }

    @Override
    public String toString() {
        return "CrossInit{" + "images=" + images + '}';
    }
}
