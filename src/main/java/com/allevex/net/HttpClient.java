/*
 * Sends blocking HTTP or HTTPS POST requests through HttpURLConnection and reports every outcome
 * through a callback. sendPost and sendPostSimple choose openSecureConnection or openConnection2
 * from the URL prefix, then write an already encoded body. They read a 200 response as text and
 * map the result to a netCode, a status and a result string. buildQueryString builds the form body
 * that the async wrappers pass in. All network I/O here runs on the calling thread, so the
 * wrappers start a new thread for it.
 */
package com.allevex.net;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.allevex.json.Logger;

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

public class HttpClient {
    /**
     * Used to percent-encode form values, to turn the body into bytes and to decode the response.
     * It is public and non-final, so changing it affects every later request.
     */
    public static String CHARSET = "UTF-8";
    /**
     * Timeouts are in milliseconds: 10 000 to connect and 30 000 between reads, applied to both
     * plain and secure connections.
     */
    private static int CONNECT_TIMEOUT = 10 * 1000;
    private static int READ_TIMEOUT = 30 * 1000;

    // 将发送的参数合并成字符串 采用UTF-8进行编码
    public static String buildQueryString(Map<String, String> map) {
        // A null or empty map yields null, not an empty string. If sendPost receives that null,
        // its getBytes call throws and the request is reported as status 1.
        if (map == null || map.isEmpty())
            return null;

        StringBuffer queryBuffer = new StringBuffer();
        boolean first = true;
        // Pairs follow the map's iteration order, so a HashMap gives no fixed parameter order.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (first) {
                first = false;
            } else {
                queryBuffer.append("&");
            }

            // Keys are appended without URL encoding, so they must already be form-safe.
            queryBuffer.append(entry.getKey());
            queryBuffer.append("=");
            String value = entry.getValue();
            // A null or empty value leaves just "key=". For example, {a: "x y", b: ""} gives
            // "a=x+y&b=" (order may vary), since URLEncoder turns spaces into plus signs.
            if (!TextUtils.isEmpty(value)) {
                try {
                    queryBuffer.append(URLEncoder.encode(value, CHARSET));
                } catch (UnsupportedEncodingException e) {
                    // An unsupported charset drops the value and leaves "key=" in the output.
                    e.printStackTrace();
                }
            }
        }
        return queryBuffer.toString();
    }

    /**
     * 创建HTTP连接
     */
    public static HttpURLConnection openConnection2(String url, String method, Map<String, String> requestPropertyMap) {
        // Returns null only when the URL cannot be parsed or opened. If connect() itself throws,
        // the created but unconnected object is still returned, so a non-null result does not mean
        // a live connection.
        Logger.logMessage(String.format("初始化Https实例：url=%s method=%s", url, method));

        HttpURLConnection connection = null;
        try {
            // 打开网络连接
            URL httpsURL = new URL(url);
            connection = (HttpURLConnection) httpsURL.openConnection();
            connection.setDoInput(true);
            // Output is enabled because the callers write a request body.
            connection.setDoOutput(true);
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod(method);
            connection.setUseCaches(false);// Post请求不能使用缓存
            connection.setInstanceFollowRedirects(true);

            // 设置http请求包头的内容
            if (requestPropertyMap != null && !requestPropertyMap.isEmpty()) {
                // Headers are applied before connect(), because request properties cannot be
                // changed once the connection is established.
                for (Map.Entry<String, String> entry : requestPropertyMap.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            connection.connect();

        } catch (MalformedURLException e) {
            e.printStackTrace();
            Logger.logMessage(String.format("初始化Http实例MalformedURLException：ex=%s", e.toString()));
        } catch (IOException e) {
            e.printStackTrace();
            Logger.logMessage(String.format("初始化Http实例IOException：ex=%s", e.toString()));
        }
        return connection;
    }

    /**
     * Silences the DefaultLocale lint warning for the toLowerCase and String.format calls, which
     * use the device's default locale.
     */
    @SuppressLint("DefaultLocale")
    public static void sendPost(String strTag, String strUrl, Map<String, String> requestPropertyMap, String dataStr,
                                HttpCallback callback) {
        // Starts at 404, so a failure before any response code is read is reported from the catch
        // block as netCode 404 with status 1.
        int netCode = 404;

        HttpURLConnection connection = null;
        try {
            if (strUrl.toLowerCase().startsWith("https://")) {
                connection = openSecureConnection(strUrl, "POST", requestPropertyMap);
            } else {
                connection = openConnection2(strUrl, "POST", requestPropertyMap);
            }

            if (connection == null) {
                Logger.logMessage("初始化网络错误");
                // A connection that could not be created is reported as netCode -1, status 0 and
                // an empty result.
                callback.onResult(strTag, -1, 0, "");
                return;
            }

            Logger.logMessage(String.format("发送数据：url=%s data=%s", strUrl, dataStr));
            OutputStream out = connection.getOutputStream();
            // The body is written as CHARSET bytes; a null dataStr throws here and lands in the
            // catch block.
            out.write(dataStr.getBytes(CHARSET));
            out.flush();
            out.close();

            // Sends the request and waits for the status line. Only exactly 200 counts as success,
            // so 201 or 204 take the failure branch.
            netCode = connection.getResponseCode();
            if (netCode == 200) {
                InputStream inputStream = connection.getInputStream();
                // 对输入流对象进行包装
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, HttpClient.CHARSET));

                StringBuffer sb = new StringBuffer();
                String readLine = null;
                // readLine strips line terminators, so a multi-line body arrives joined without
                // newlines.
                while ((readLine = br.readLine()) != null) {
                    sb.append(readLine);
                }
                inputStream.close();
                connection.disconnect();

                // 判断服务器返回的数据是否有效
                if (sb.toString().length() <= 0) {
                    // An empty 200 body is reported as status 2 with a null result.
                    if (callback != null) {
                        Logger.logMessage("服务器返回数据无效");
                        callback.onResult(strTag, netCode, 2, null);
                    }
                    return;
                }

                if (callback == null)
                    return;

                Logger.logMessage(String.format("收到服务器返回数据：%s", sb.toString()));
                // Status meanings here: 0 with the body on success, 0 with a fixed failure text
                // for a non-200 code, 2 for an empty body, 1 for an exception.
                callback.onResult(strTag, netCode, 0, sb.toString());
            } else {
                connection.disconnect();
                if (callback == null)
                    return;
                Logger.logMessage(String.format("服务器通信错误：netCode=%d", netCode));
                callback.onResult(strTag, netCode, 0, "服务器通信失败");
            }
        } catch (Exception ex) {
            // Any exception, including timeouts and I/O errors while writing or reading, ends
            // here. The connection is released before the callback reports status 1 with the last
            // known netCode.
            ex.printStackTrace();
            if (connection != null)
                connection.disconnect();

            if (callback != null) {
                Logger.logMessage(
                        String.format("服务器通信异常：netCode=%d ex=%s", netCode,
                                ex.toString()));

                callback.onResult(strTag, netCode, 1, "服务器通信异常");
            }
        }
    }


    /**
     * Follows the same flow and status codes as sendPost, but has no tag and reports through
     * SimpleHttpCallback.
     */
    @SuppressLint("DefaultLocale")
    public static void sendPostSimple(String strUrl, Map<String, String> requestPropertyMap, String dataStr,
                                SimpleHttpCallback callback) {
        int netCode = 404;

        HttpURLConnection connection = null;
        try {
            if (strUrl.toLowerCase().startsWith("https://")) {
                connection = openSecureConnection(strUrl, "POST", requestPropertyMap);
            } else {
                connection = openConnection2(strUrl, "POST", requestPropertyMap);
            }

            if (connection == null) {
                Logger.logMessage("初始化网络错误");
                callback.onResult(-1, 0, "");
                return;
            }

            Logger.logMessage(String.format("发送数据：url=%s data=%s", strUrl, dataStr));
            OutputStream out = connection.getOutputStream();
            out.write(dataStr.getBytes(CHARSET));
            out.flush();
            out.close();

            netCode = connection.getResponseCode();
            if (netCode == 200) {
                InputStream inputStream = connection.getInputStream();
                // 对输入流对象进行包装
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, HttpClient.CHARSET));

                StringBuffer sb = new StringBuffer();
                String readLine = null;
                while ((readLine = br.readLine()) != null) {
                    sb.append(readLine);
                }
                inputStream.close();
                connection.disconnect();

                // 判断服务器返回的数据是否有效
                if (sb.toString().length() <= 0) {
                    if (callback != null) {
                        Logger.logMessage("服务器返回数据无效");
                        callback.onResult(netCode, 2, null);
                    }
                    return;
                }

                if (callback == null)
                    return;

                Logger.logMessage(String.format("收到服务器返回数据：%s", sb.toString()));
                callback.onResult(netCode, 0, sb.toString());
            } else {
                connection.disconnect();
                if (callback == null)
                    return;
                Logger.logMessage(String.format("服务器通信错误：netCode=%d", netCode));
                callback.onResult(netCode, 0, "服务器通信失败");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (connection != null)
                connection.disconnect();

            if (callback != null) {
                Logger.logMessage(
                        String.format("服务器通信异常：netCode=%d ex=%s", netCode,
                                ex.toString()));

                callback.onResult(netCode, 1, "服务器通信异常");
            }
        }
    }

    public static HttpsURLConnection openSecureConnection(String url, String method, Map<String, String> requestPropertyMap) {
        Logger.logMessage(String.format("初始化Https实例：url=%s method=%s", url, method));

        HttpsURLConnection connection = null;
        try {
            // A new TLS context is built on every call rather than shared.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // 使用系统默认的证书校验
            sslContext.init(null, null, new SecureRandom());
            SSLSocketFactory mSslSocketFactory = sslContext.getSocketFactory();
            // 打开网络连接
            URL httpsURL = new URL(url);
            // The cast holds only for https URLs, which is why both senders call this only after
            // checking the prefix. A ClassCastException is not among the exceptions caught below.
            connection = (HttpsURLConnection) httpsURL.openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod(method);
            // 设置http请求包头的内容
            if (requestPropertyMap != null && !requestPropertyMap.isEmpty()) {
                for (Map.Entry<String, String> entry : requestPropertyMap.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            // The socket factory must be set before connect(), which performs the TLS handshake.
            connection.setSSLSocketFactory(mSslSocketFactory);

            // Unlike openConnection2, caching and redirect handling stay at the connection's
            // defaults.
            connection.setDoOutput(true);
            connection.setDoInput(true);

            connection.connect();

        } catch (NoSuchAlgorithmException e) {
            // Failures are only logged. The result is null if the failure came before
            // openConnection, and the unconnected object otherwise.
            e.printStackTrace();
            Logger.logMessage(String.format("初始化Https实例NoSuchAlgorithmException：ex=%s", e.toString()));
        } catch (KeyManagementException e) {
            e.printStackTrace();
            Logger.logMessage(String.format("初始化Https实例KeyManagementException：ex=%s", e.toString()));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Logger.logMessage(String.format("初始化Https实例MalformedURLException：ex=%s", e.toString()));
        } catch (IOException e) {
            e.printStackTrace();
            Logger.logMessage(String.format("初始化Https实例IOException：ex=%s", e.toString()));
        }
        return connection;
    }
}
