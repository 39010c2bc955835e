/*
 * Plain holder pairing an item id with vertical and horizontal image URLs, the same three values
 * that DisplayAd carries. Unlike DisplayAd, it is not Serializable and has no setters.
 */
package com.fendabex.adiscope.model.cross;

public class EndingPopupImageUrl {

    private int itemId;
    private String verticalImageUrl;
    private String horizontalImageUrl;

    public int getItemId() {
        return itemId;
    }

    public String getVerticalImageUrl() {
        return verticalImageUrl;
    }

    public String getHorizontalImageUrl() {
        return horizontalImageUrl;
    }

    @Override
    public String toString() {
        return "EndingPopupImageUrl{" +
                "itemId=" + itemId +
                ", verticalImageUrl='" + verticalImageUrl + '\'' +
                ", horizontalImageUrl='" + horizontalImageUrl + '\'' +
                '}';
    }
}
