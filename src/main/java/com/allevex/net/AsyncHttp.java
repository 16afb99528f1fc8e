/*
 * Posts form data on a new thread per call. postWithDefaultHeaders adds a UTF-8 charset header and
 * a form-urlencoded content type, then hands off to postAsync. The worker thread encodes the map
 * with HttpClient.buildQueryString and sends it through HttpClient.sendPost.
 */
package com.allevex.net;

import java.util.HashMap;
import java.util.Map;

public class AsyncHttp
{
    // 发送 Post 请求
    public static void postWithDefaultHeaders(final String strTag, final String strUrl,
                                              final Map<String, String> dataMap, final HttpCallback callback) {
        Map<String, String> requestPropertyMap = new HashMap<String, String>();
        requestPropertyMap.put("Charset", "UTF-8");
        requestPropertyMap.put("Content-Type", "application/x-www-form-urlencoded");
        postAsync(strTag, strUrl, requestPropertyMap, dataMap, callback);
    }

    public static void postAsync(final String strTag, final String strUrl, final Map<String, String> requestPropertyMap,
                                 final Map<String, String> dataMap, final HttpCallback callback) {
        // The callback runs on this worker thread, not on the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String dataStr = HttpClient.buildQueryString(dataMap);
                HttpClient.sendPost(strTag, strUrl, requestPropertyMap, dataStr, callback);
            }
        }).start();
    }
}
