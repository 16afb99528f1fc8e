/*
 * Starts a new thread for each POST and runs HttpUrlPost.post on it, passing the caller's uuid
 * through so the UUIDConnCallBack can match each result to its request. The callback therefore
 * runs on that worker thread, not the caller's.
 */
package com.raldetec.asch.universalkit.netutils.httpurlutils;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class HttpUUIDUtils {
	public static void postData(final String uuid, final String url, String data, final UUIDConnCallBack connCallBack) {
		Map<String, String> headers = new HashMap<>();
		headers.put("Charset", "UTF-8");
		// Counts UTF-8 bytes, not characters: "ab中" gives 5 (1+1+3), and a null body gives 0.
		headers.put("Content-Length", String.valueOf(data == null ? 0 : data.getBytes(Charset.forName("UTF-8")).length));
		headers.put("Content-Type", "application/x-www-form-urlencoded");

		postData(uuid, url, headers, data, connCallBack);
	}

	public static void postData(final String uuid, final String url, final Map<String, String> headers, final String data, final UUIDConnCallBack connCallBack) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				HttpUrlPost.post(uuid, url, headers, data, connCallBack);
			}
		};
		new Thread(runnable).start();
	}

	public static void postData(final String uuid, final String url, Map<String, String> paramsMap, final UUIDConnCallBack connCallBack) {
		Map<String, String> headers = new HashMap<>();
		headers.put("Charset", "UTF-8");
		headers.put("Content-Type", "application/x-www-form-urlencoded");

		// No Content-Length is set here; the body is only built from the map by map2formdata on
		// the worker thread.
		postData(uuid, url, headers, paramsMap, connCallBack);
	}

	public static void postData(final String uuid, final String url, final Map<String, String> headers, final Map<String, String> paramsMap, final UUIDConnCallBack connCallBack) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				String data = HttpUrlPost.map2formdata(paramsMap);
				HttpUrlPost.post(uuid, url, headers, data, connCallBack);
			}
		};
		new Thread(runnable).start();
	}
}
