/*
 * Holds one ad entry's image address, title, description and click-through address as
 * package-visible strings. All four start empty, so getters return non-null until a setter stores
 * null; only image and title have accessors.
 */
package com.allevex.adboard;

/**
 * 广告信息
 */
public class AdBoardInfo {

    /**
     * 图片链接
     */
    String imageUrl;
    /**
     * 文字标题
     */
    String title;
    /**
     * 文字描述
     */
    String description;
    /**
     * 点击广告条目后的跳转地址
     */
    String linkUrl;

    public AdBoardInfo() {
        linkUrl = "";
        imageUrl = "";
        title = "";
        description = "";
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String url) {
        imageUrl = url;
    }


    public String getTitle() {
        return title;
    }


    public void setTitle(String title) {
        this.title = title;
    }

}
