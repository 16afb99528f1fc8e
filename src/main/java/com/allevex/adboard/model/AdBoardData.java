/*
 * Groups an ad board's name, code, status, item list, detail and configuration. The constructor
 * fills every field with an empty string or a new object, so callers can add to items or read
 * detail and config without null checks.
 */
package com.allevex.adboard.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告界面数据
 */
public class AdBoardData {

    /**
     * 广告分组
     */
    private String name;
    /**
     * 广告数据
     */
    public List<AdItem> items;
    /**
     * 分组标识
     */
    private String code;
    /**
     * 分组类型
     */
    private String status;
    /**
     * 广告详细说明
     */
    public AdDetail detail;
    /**
     * 广告配置信息
     */
    public AdConfig config;

    public AdBoardData() {
        name = "";
        items = new ArrayList<>();
        code = "";
        status = "";
        detail = new AdDetail();
        config = new AdConfig();
    }
}
