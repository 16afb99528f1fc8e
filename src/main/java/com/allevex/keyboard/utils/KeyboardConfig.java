/*
 * Holds two endpoint addresses and a mutable static url, which starts at the release address;
 * setUrl assigns the release address again.
 */
package com.allevex.keyboard.utils;

public class KeyboardConfig {
    /**
     * 正式url
     */
    public static final String url_release = "https://apps.keyboard-service.example/aes/getApiKEY";
    /**
     * 测试url
     */
    public static final String url_debug = "http://203.0.113.10:4480/aes/getApiKEY";
    /**
     * 当前环境url，默认先初始化为正式
     */
    public static String url = url_release;

    /**
     * 设置请求的url
     */
    public static  void setUrl(){
        url = url_release;
    }
}
