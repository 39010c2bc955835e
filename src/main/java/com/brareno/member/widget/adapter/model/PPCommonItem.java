package com.brareno.member.widget.adapter.model;

/**
 * Row of PPCommonAdapter: an optional image, a title and an optional subtitle.
 */
public class PPCommonItem {
    private final String imgUrl;
    private final String title;
    private final String sub;

    /**
     * imgUrl and sub may be null. The item cannot be changed after construction.
     */
    public PPCommonItem(String imgUrl, String title, String sub) {
        this.imgUrl = imgUrl;
        this.title = title;
        this.sub = sub;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getSub() {
        return sub;
    }
}
