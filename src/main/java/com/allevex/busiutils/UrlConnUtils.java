/*
 * Blocking HTTP helpers built on HttpURLConnection. doGet sends a user name and password as
 * URL-encoded query parameters to urlAddress, while doPost form-encodes a map and POSTs it to a
 * given URL. Both read the whole response body into one string and run on the calling thread. They
 * return null after printing the stack trace on a malformed URL or any I/O error, and their
 * finally blocks close the streams and disconnect.
 */
package com.allevex.busiutils;

import com.raldetec.asch.universalkit.netutils.httpurlutils.HttpUrlPost;
import com.raldetec.asch.universalkit.netutils.httpurlutils.UrlConnCallBack;
import com.raldetec.asch.universalkit.utils.Logger;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 类描述：HttpUrlConnection工具
 */
public class UrlConnUtils {
    /**
     * Base address for doGet; the query string is appended to it.
     */
    static String urlAddress = "http://192.168.1.102:8080/AndroidServer/login.do";
    private static URL url;
    private static HttpURLConnection uRLConnection;

    public static String doGet(String userName, String passWord) {
        String Result;
        HttpURLConnection uRLConnection = null;
        InputStream is = null;
        try {
            // Both values are encoded as UTF-8 so characters such as & or spaces cannot break the
            // query string.
            String newUrl = urlAddress + "?username=" + URLEncoder.encode(userName, "UTF-8")
                    + "&password=" + URLEncoder.encode(passWord, "UTF-8");
            URL url = new URL(newUrl);
            uRLConnection = (HttpURLConnection) url.openConnection();
            is = uRLConnection.getInputStream();

            BufferedReader bf = new BufferedReader(new InputStreamReader(is));

            String line;
            Result = "";
            while ((line = bf.readLine()) != null) {
                // readLine strips line terminators, so a multi-line body is joined with no
                // newlines; "a\nb" comes back as "ab".
                Result += line;
            }
            is.close();
            bf.close();
            uRLConnection.disconnect();
            return Result;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on both the success and the error paths, so the stream is released even when
            // reading throws.
            closeQuietly(is);
            if (uRLConnection != null) {
                uRLConnection.disconnect();
            }
        }
    }

    public static String doPost(String requestURL, Map<String, String> params, UrlConnCallBack callback) {
        String Result;
        HttpURLConnection uRLConnection = null;
        DataOutputStream dos = null;
        InputStream is = null;
        try {
            URL url = new URL(requestURL);
            uRLConnection = (HttpURLConnection) url.openConnection();
            uRLConnection.setDoInput(true);
            uRLConnection.setDoOutput(true);
            uRLConnection.setRequestMethod("POST");
            uRLConnection.setUseCaches(false);
            // Redirects are not followed, so a 3xx reply is read as it stands instead of being
            // sent again.
            uRLConnection.setInstanceFollowRedirects(false);
            uRLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            uRLConnection.connect();
            dos = new DataOutputStream(uRLConnection.getOutputStream());

            // 转化为字符串
            String postString = HttpUrlPost.map2formdata(params);
            // writeBytes keeps only the low byte of each char, so postString has to contain only
            // ASCII characters to be sent intact.
            dos.writeBytes(postString);
            dos.flush();
            dos.close();

            is = uRLConnection.getInputStream();
            BufferedReader bf = new BufferedReader(new InputStreamReader(is));

            String line;
            Result = "";
            while ((line = bf.readLine()) != null) {
                Result += line;
            }
            Logger.e("response=" + Result);
            is.close();
            bf.close();
            uRLConnection.disconnect();
            return Result;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(dos);
            closeQuietly(is);
            if (uRLConnection != null) {
                uRLConnection.disconnect();
            }
        }
    }

    /**
     * Closes null-tolerantly from the finally blocks and ignores any failure on close, so it
     * cannot replace the method's result with an exception.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

}
