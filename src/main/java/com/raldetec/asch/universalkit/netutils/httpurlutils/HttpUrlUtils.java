/*
 * Offers the same four POST entry points as HttpUUIDUtils but without a request id. Each call
 * starts a new thread running HttpUrlPost.post, and the UrlConnCallBack is invoked on that thread.
 */
package com.raldetec.asch.universalkit.netutils.httpurlutils;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class HttpUrlUtils {
	public static void postData(final String url, String data, final UrlConnCallBack connCallBack) {
		Map<String, String> headers = new HashMap<>();
		headers.put("Charset", "UTF-8");
		// Byte length in UTF-8: "中文" gives 6, and a null body gives 0.
		headers.put("Content-Length", String.valueOf(data == null ? 0 : data.getBytes(Charset.forName("UTF-8")).length));
		headers.put("Content-Type", "application/x-www-form-urlencoded");

		postData(url, headers, data, connCallBack);
	}

	public static void postData(final String url, final Map<String, String> headers, final String data, final UrlConnCallBack connCallBack) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				HttpUrlPost.post(url, headers, data, connCallBack);
			}
		};
		new Thread(runnable).start();
	}

	public static void postData(final String url, Map<String, String> paramsMap, final UrlConnCallBack connCallBack) {
		Map<String, String> headers = new HashMap<>();
		headers.put("Charset", "UTF-8");
		headers.put("Content-Type", "application/x-www-form-urlencoded");

		postData(url, headers, paramsMap, connCallBack);
	}

	/**
	 * The map is read only when the worker thread runs, not at call time; a null or empty map
	 * makes data null.
	 */
	public static void postData(final String url, final Map<String, String> headers, final Map<String, String> paramsMap, final UrlConnCallBack connCallBack) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				String data = HttpUrlPost.map2formdata(paramsMap);
				HttpUrlPost.post(url, headers, data, connCallBack);
			}
		};
		new Thread(runnable).start();
	}
}
