/*
 * Receives a POST result together with the uuid the caller passed in.
 */
package com.raldetec.asch.universalkit.netutils.httpurlutils;

public interface UUIDConnCallBack {
	void uuidConnCallBack(String uuid, int netCode, int reason, String content);
}
