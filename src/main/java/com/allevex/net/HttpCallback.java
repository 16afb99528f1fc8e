/*
 * Receives the tagged outcome of a POST sent by HttpClient.sendPost.
 */
package com.allevex.net;

public interface HttpCallback
{
    void onResult(String tag, int netCode, int status, String results);
}
