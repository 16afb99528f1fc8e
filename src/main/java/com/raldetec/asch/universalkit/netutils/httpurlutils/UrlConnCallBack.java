/*
 * Receives a POST result: the HTTP code, status 0, 1 or 2, and content.
 */
package com.raldetec.asch.universalkit.netutils.httpurlutils;

public interface UrlConnCallBack {
	void urlConnCallBack(int netCode, int status, String content);
}
