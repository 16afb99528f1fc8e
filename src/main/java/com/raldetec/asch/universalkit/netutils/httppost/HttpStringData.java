/*
 * Starts each string POST on a new thread by handing the URL, callback and body to an
 * httpRunnable, so requestPostString returns at once.
 */
package com.raldetec.asch.universalkit.netutils.httppost;

import com.raldetec.asch.universalkit.netutils.httpclientutils.ObserverCallBack;

public class HttpStringData
{
	public static HttpStringData instance;

	public static HttpStringData getInstance()
	{
		return instance;
	}

	public static void requestPostString(String ReqURL,
			ObserverCallBack observerCallBack, String postData)
	{
		Runnable runnable = new httpRunnable(ReqURL, observerCallBack, postData);
		new Thread(runnable).start();
	}

}
