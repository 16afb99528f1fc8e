package com.allevex.adboard.model;

/**
 * 广告板的配置
 */
public class AdConfig {
}
