/*
 * Serializable record of one display ad: ids, store and ad types, title, link, package id,
 * referrer, priority, and image URLs for vertical and horizontal layouts. Every field has a
 * getter, but only the two image URLs can be changed after creation, through their setters.
 */
package com.fendabex.adiscope.model.cross;

import java.io.Serializable;

public class DisplayAd implements Serializable {
    /**
     * The fixed serialVersionUID keeps serialized DisplayAd data readable across builds while the
     * field layout stays compatible; changing it makes older serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = -1864678649596325626L;

    private int itemId;
    private int sourceMediaId;
    private String storeType;

    private String adType;
    private String title;
    private String verticalImageUrl;
    private String horizontalImageUrl;
    private String link;
    private String packageId;
    private String referrer;

    private int priority;

    public int getItemId() {
        return itemId;
    }

    public int getSourceMediaId() {
        return sourceMediaId;
    }

    public String getStoreType() {
        return storeType;
    }

    public String getAdType() {
        return adType;
    }

    public String getTitle() {
        return title;
    }

    public String getVerticalImageUrl() {
        return verticalImageUrl;
    }

    public String getHorizontalImageUrl() {
        return horizontalImageUrl;
    }

    public String getLink() {
        return link;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getReferrer() {
        return referrer;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * The image URLs are the only mutable fields, so callers can swap in different vertical or
     * horizontal URLs without building a new object.
     */
    public void setVerticalImageUrl(String verticalImageUrl) {
        this.verticalImageUrl = verticalImageUrl;
    }

    public void setHorizontalImageUrl(String horizontalImageUrl) {
        this.horizontalImageUrl = horizontalImageUrl;
    }

    @Override
    public String toString() {
        // Lists every field, with strings wrapped in single quotes, so null and empty values can
        // be told apart in logs.
        return "DisplayAd{" + "itemId=" + itemId + ", sourceMediaId=" + sourceMediaId + ", storeType='" + storeType + '\'' + ", adType='" + adType + '\'' + ", title='" + title + '\'' + ", verticalImageUrl='" + verticalImageUrl + '\'' + ", horizontalImageUrl='" + horizontalImageUrl + '\'' + ", link='" + link + '\'' + ", packageId='" + packageId + '\'' + ", referrer='" + referrer + '\'' + ", priority=" + priority + '}';
    }
}
