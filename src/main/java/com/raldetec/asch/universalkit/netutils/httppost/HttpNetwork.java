/*
 * Sends a GBK-encoded text/xml body by HTTP POST on the calling thread and returns the response
 * body as one string, or null on any failure. postString gets its connection from ConnectServer,
 * which only parses the URL, opens the connection and applies CONNECT_TIMEOUT. postString then
 * adds the POST settings and headers, writes the body and reads the reply.
 */
package com.raldetec.asch.universalkit.netutils.httppost;

import com.raldetec.asch.universalkit.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpNetwork
{
	/**
	 * Public and mutable, and read each time a connection is opened, so a change affects every
	 * later ConnectServer call.
	 */
	public static int CONNECT_TIMEOUT = 10000;

	/**
	 * Returns null rather than throwing when the URL is malformed or opening the connection fails;
	 * openConnection does not contact the server yet.
	 */
	public static HttpURLConnection ConnectServer(String ReqURL)
			throws IOException
	{
		URL URL;
		HttpURLConnection httpURLConnection = null;
		try
		{

			Logger.e("生成URL：" + ReqURL);
			URL = new URL(ReqURL);

		} catch (MalformedURLException e)
		{
			e.printStackTrace();
			Logger.e(String.format("生成URL出现异常[%s]：%s", ReqURL, e.toString()));
			return httpURLConnection;
		}
		try
		{
			httpURLConnection = (HttpURLConnection) URL.openConnection();
			httpURLConnection.setConnectTimeout(CONNECT_TIMEOUT);
			Logger.e("连接服务器成功" + ReqURL);
		} catch (Exception e)
		{
			Logger.e("连接服务器失败" + ReqURL);
			return null;
		}
		return httpURLConnection;
	}

	public static String postString(String ReqURL, String postData)
	{
		String result = null;

		HttpURLConnection httpURLConnection = null;
		try
		{

			// Encoding comes first, so a null postData fails here before any connection and falls
			// to the catch below, returning null. Content-Length uses this byte count, not the
			// character count: two Chinese characters are 4 bytes in GBK.
			byte[] postDataByte = postData.getBytes("GBK");

			httpURLConnection = ConnectServer(ReqURL);
			if (httpURLConnection == null)
			{
				return null;
			}

			httpURLConnection.setDoOutput(true);
			httpURLConnection.setDoInput(true);
			httpURLConnection.setReadTimeout(30000);
			httpURLConnection.setUseCaches(false);
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setInstanceFollowRedirects(true);
			httpURLConnection.setRequestProperty("Charset", "GBK");
			httpURLConnection.setRequestProperty("Content-Length",
					String.valueOf(postDataByte.length));
			httpURLConnection.setRequestProperty("Content-Type",
					"text/xml; charset=GBK");

			// getOutputStream connects implicitly, so every setting and header above must be
			// applied before this call.
			httpURLConnection.getOutputStream().write(postDataByte);
			int netCode = httpURLConnection.getResponseCode();

			if (netCode == HttpURLConnection.HTTP_OK)
			{
				String tempStr = "";
				InputStreamReader isr = new InputStreamReader(
						httpURLConnection.getInputStream(), "GBK");
				BufferedReader br = new BufferedReader(isr);

				String temp = "";
				// readLine strips line terminators, so lines are joined with no separator: a reply
				// of "a\nb" becomes "ab".
				while ((temp = br.readLine()) != null)
				{
					tempStr = tempStr + temp;
				}
				br.close();
				isr.close();

				Logger.e(String.format("收到服务器返回数据：[length=%d][%s]",
						tempStr.length(), tempStr));
				result = tempStr;
			} else
			{
				Logger.e(String.format("网络通信返回码错误：ResponseCode=%d",
						netCode));
			}

		} catch (Exception e)
		{
			e.printStackTrace();
			Logger.e(String.format("向服务器[%s]发送数据出现异常：%s", ReqURL, e.toString()));
		} finally
		{
			if (httpURLConnection != null)
			{
				try
				{
					httpURLConnection.disconnect();
				} catch (Exception e)
				{

				}
			}
		}
		return result;
	}
}
