/*
 * Starts untagged POST requests on a new thread per call and reports through SimpleHttpCallback on
 * that thread. postWithDefaultHeaders adds UTF-8 charset and form-urlencoded headers and delegates
 * to postFormAsync, which encodes a map with HttpClient.buildQueryString. postAsync sends a
 * caller-built body unchanged. All three end in HttpClient.sendPostSimple.
 */
package com.allevex.net;

import java.util.HashMap;
import java.util.Map;

public class SimpleAsyncHttp {

    // 发送 Post 请求 使用默认请求头
    public static void postWithDefaultHeaders(final String strUrl,
                                              final Map<String, String> dataMap, final SimpleHttpCallback callback) {
        Map<String, String> requestPropertyMap = new HashMap<String, String>();
        requestPropertyMap.put("Charset", "UTF-8");
        requestPropertyMap.put("Content-Type", "application/x-www-form-urlencoded");
        postFormAsync(strUrl, requestPropertyMap, dataMap, callback);
    }


    /**
     * The body is sent as is, so its format must match the Content-Type the caller puts in
     * requestPropertyMap.
     */
    public static void postAsync(final String strUrl, final Map<String, String> requestPropertyMap,
                                 final String strBody, final SimpleHttpCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClient.sendPostSimple(strUrl, requestPropertyMap, strBody, callback);
            }
        }).start();
    }

    public static void postFormAsync(final String strUrl, final Map<String, String> requestPropertyMap,
                                 final Map<String, String> dataMap, final SimpleHttpCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String dataStr = HttpClient.buildQueryString(dataMap);
                HttpClient.sendPostSimple( strUrl, requestPropertyMap, dataStr, callback);
            }
        }).start();
    }
}
