/*
 * Performs a blocking UTF-8 POST and reports the outcome through a callback instead of returning
 * it. post chooses initHttps or initHttp by the URL prefix; both apply method, timeouts and
 * headers and call connect(). post then writes the body, reads the response code and, on 200, the
 * body. Callback status is 0 for a completed exchange (body or a fixed failure text), 2 for a 200
 * with an empty body and 1 for an exception; a null connection gives netCode -1. The two post
 * overloads differ only in echoing a uuid.
 */
package com.raldetec.asch.universalkit.netutils.httpurlutils;

import android.text.TextUtils;

import com.raldetec.asch.universalkit.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class HttpUrlPost {
	public static String CHARSET_UTF8           = "UTF-8";
	/**
	 * Connect timeout of 10 s and read timeout of 30 s, in milliseconds, shared by initHttp and
	 * initHttps.
	 */
	private static int    HTTP_CONNECT_TIMEOUT  = 10000;
	private static int    HTTP_READ_TIMEOUT     = 30000;

	/**
	 * Returns null only when the URL is malformed or openConnection throws. An IOException from
	 * setRequestMethod or connect() still returns the opened but unconnected object rather than
	 * null.
	 */
	public static HttpURLConnection initHttp(String url, String method, Map<String, String> properties) {
		Logger.e(String.format("初始化Https实例：url=%s method=%s", url, method));
		HttpURLConnection connection = null;
		try {
			URL realUrl = new URL(url);
			connection = (HttpURLConnection) realUrl.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
			connection.setReadTimeout(HTTP_READ_TIMEOUT);
			connection.setRequestMethod(method);
			connection.setUseCaches(false);
			connection.setInstanceFollowRedirects(true);

			// Headers must be set before connect(), since URLConnection rejects request properties
			// once connected.
			if (properties != null && !properties.isEmpty()) {
				for (Map.Entry<String, String> property : properties.entrySet()) {
					connection.setRequestProperty(property.getKey(), property.getValue());
				}
			}

			connection.connect();

		} catch (MalformedURLException ex) {
			ex.printStackTrace();
			Logger.e(String.format("初始化Http实例MalformedURLException：ex=%s", ex.toString()));

		} catch (IOException ex) {
			ex.printStackTrace();
			Logger.e(String.format("初始化Http实例IOException：ex=%s", ex.toString()));
		}
		return connection;
	}

	public static HttpsURLConnection initHttps(String url, String method, Map<String, String> properties) {
		Logger.e(String.format("初始化Https实例：url=%s method=%s", url, method));
		HttpsURLConnection connection = null;

		// 创建SSLContext对象，并使用系统默认的信任管理器初始化
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, null, new SecureRandom());

			// 从上述SSLContext对象中得到SSLSocketFactory对象
			SSLSocketFactory ssf = sslContext.getSocketFactory();

			URL realUrl = new URL(url);
			connection = (HttpsURLConnection) realUrl.openConnection();

			connection.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
			connection.setReadTimeout(HTTP_READ_TIMEOUT);

			connection.setRequestMethod(method);
			if (properties != null && !properties.isEmpty()) {
				for (Map.Entry<String, String> property : properties.entrySet()) {
					connection.setRequestProperty(property.getKey(), property.getValue());
				}
			}
			// Must precede connect(), since the factory is used when the connection creates its
			// secure socket.
			connection.setSSLSocketFactory(ssf);
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.connect();

		} catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
			Logger.e(String.format("初始化Https实例NoSuchAlgorithmException：ex=%s", ex.toString()));

		} catch (KeyManagementException ex) {
			ex.printStackTrace();
			Logger.e(String.format("初始化Https实例KeyManagementException：ex=%s", ex.toString()));

		} catch (MalformedURLException ex) {
			ex.printStackTrace();
			Logger.e(String.format("初始化Https实例MalformedURLException：ex=%s", ex.toString()));

		} catch (IOException ex) {
			ex.printStackTrace();
			Logger.e(String.format("初始化Https实例IOException：ex=%s", ex.toString()));

		}

		return connection;
	}

	public static void post(String url, Map<String, String> properties, String data, UrlConnCallBack connCallBack) {
		// Starts at 404 so that an exception before getResponseCode is reported as netCode 404
		// with status 1; for example, a null url fails in toLowerCase and reports 404, status 1.
		int netCode = 404;
		HttpURLConnection connection = null;
		try {
			if (url.toLowerCase().startsWith("https://")) {
				connection = initHttps(url, "POST", properties);
			} else {
				connection = initHttp(url, "POST", properties);
			}

			if (connection == null) {
				Logger.e("初始化网络错误");
				connCallBack.urlConnCallBack(-1, 0, "");
				return;
			}

			Logger.e(String.format("发送数据：url=%s data=%s", url, data));

			// A null data throws on getBytes and reaches the catch, reporting status 1.
			OutputStream out = connection.getOutputStream();
			out.write(data.getBytes(CHARSET_UTF8));
			out.flush();
			out.close();

			netCode = connection.getResponseCode();
			if (netCode == HttpURLConnection.HTTP_OK) {
				// 从服务器获得一个输入流
				InputStream inputStream = connection.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, CHARSET_UTF8));
				StringBuffer buffer = new StringBuffer();

				String line = "";
				// readLine drops line breaks, so a reply "{\n}" is delivered as "{}".
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				inputStream.close();
				connection.disconnect();

				// A 200 with no text, or with only line breaks, is reported as status 2 with null
				// content instead of an empty string.
				if (buffer.toString().length() > 0) {
					if(connCallBack != null) {
						Logger.e(String.format("收到服务器返回数据：%s", buffer.toString()));
						connCallBack.urlConnCallBack(netCode, 0, buffer.toString());
					}
				} else {
					if(connCallBack != null) {
						Logger.e("服务器返回数据无效");
						connCallBack.urlConnCallBack(netCode, 2, null);
					}
				}

			} else {
				connection.disconnect();
				if(connCallBack != null) {
					Logger.e(String.format("服务器通信错误：netCode=%d", netCode));
					// Non-200 replies report status 0 like success, so callers tell them apart by
					// netCode; the content is a fixed failure message, not the server's body.
					connCallBack.urlConnCallBack(netCode, 0, "服务器通信失败");
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			if (connection != null)
				connection.disconnect();
			if(connCallBack != null) {
				Logger.e(String.format("服务器通信异常：netCode=%d ex=%s", netCode, ex.toString()));
				connCallBack.urlConnCallBack(netCode, 1, "服务器通信异常");
			}
		}
	}

	/**
	 * Same flow as the other post, with uuid passed unchanged as the first callback argument for
	 * every outcome.
	 */
	public static void post(String uuid, String url, Map<String, String> properties, String data, UUIDConnCallBack connCallBack) {
		int netCode = 404;
		HttpURLConnection connection = null;
		try {
			if (url.toLowerCase().startsWith("https://")) {
				connection = initHttps(url, "POST", properties);
			} else {
				connection = initHttp(url, "POST", properties);
			}

			if (connection == null) {
				Logger.e("初始化网络错误");
				connCallBack.uuidConnCallBack(uuid, -1, 0, "");
				return;
			}

			Logger.e(String.format("发送数据：url=%s data=%s", url, data));

			OutputStream out = connection.getOutputStream();
			out.write(data.getBytes(CHARSET_UTF8));
			out.flush();
			out.close();

			netCode = connection.getResponseCode();
			if (netCode == HttpURLConnection.HTTP_OK) {
				// 从服务器获得一个输入流
				InputStream inputStream = connection.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, CHARSET_UTF8));
				StringBuffer buffer = new StringBuffer();

				String line = "";
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				inputStream.close();
				connection.disconnect();

				if (buffer.toString().length() > 0) {
					if(connCallBack != null) {
						Logger.e(String.format("收到服务器返回数据：%s", buffer.toString()));
						connCallBack.uuidConnCallBack(uuid, netCode, 0, buffer.toString());
					}
				} else {
					if(connCallBack != null) {
						Logger.e("服务器返回数据无效");
						connCallBack.uuidConnCallBack(uuid, netCode, 2, null);
					}
				}

			} else {
				connection.disconnect();
				if(connCallBack != null) {
					Logger.e(String.format("服务器通信错误：netCode=%d", netCode));
					connCallBack.uuidConnCallBack(uuid, netCode, 0, "服务器通信失败");
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			if (connection != null)
				connection.disconnect();
			if(connCallBack != null) {
				Logger.e(String.format("服务器通信异常：netCode=%d ex=%s", netCode, ex.toString()));
				connCallBack.uuidConnCallBack(uuid, netCode, 1, "服务器通信异常");
			}
		}
	}

	/**
	 * Builds key=value pairs joined by &, URL-encoding only the values in UTF-8; keys are appended
	 * as given, in the map's iteration order. Example: {name="a b", x=""} iterated in that order
	 * gives "name=a+b&x=", since URLEncoder turns spaces into + and an empty or null value leaves
	 * just "key=". A null or empty map returns null, not an empty string.
	 */
	public static String map2formdata(Map<String, String> paramsMap) {
		String data = null;
		if (paramsMap != null && !paramsMap.isEmpty()) {
			StringBuffer params = new StringBuffer();
			boolean first = true;
			for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
				if (first) {
					first = false;
				} else {
					params.append("&");
				}

				params.append(entry.getKey()).append("=");
				String value = entry.getValue();
				if (!TextUtils.isEmpty(value)) {
					try {
						params.append(URLEncoder.encode(value, CHARSET_UTF8));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
			data = params.toString();
		}
		return data;
	}
}
