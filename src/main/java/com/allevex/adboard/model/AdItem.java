/*
 * Holds one ad as an image path and a link, both starting empty; setName writes the image path and
 * setValue writes the link.
 */
package com.allevex.adboard.model;

/**
 * 一条广告：图片路径与点击打开的链接
 */
public class AdItem {
    private String imagePath = "";
    private String linkUrl = "";

    public void setName(String value) {
        this.imagePath = value;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setValue(String value) {
        this.linkUrl = value;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
