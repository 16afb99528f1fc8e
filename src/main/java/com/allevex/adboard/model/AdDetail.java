package com.allevex.adboard.model;

/**
 * 广告详细说明
 */
public class AdDetail {
    private String title;
    private String url;

    /**
     * Title and url start as empty strings, never null.
     */
    public AdDetail() {
        title = "";
        url = "";
    }

    public String getTitle() {
        return title;
    }

    /** Prefix of the ad image paths. */
    public String getImageBaseUrl() {
        return url;
    }
}
