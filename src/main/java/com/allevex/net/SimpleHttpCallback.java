/*
 * Receives the outcome of a POST sent by HttpClient.sendPostSimple.
 */
package com.allevex.net;

public interface SimpleHttpCallback {
    void onResult(int netCode, int status, String results);
}
