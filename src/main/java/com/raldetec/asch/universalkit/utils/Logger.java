/*
 * Wraps android.util.Log behind one static switch, showLog, which starts out true. Every d, i, e
 * and systemErr call checks the switch before writing, and the overloads without a tag use
 * "Logger".
 */
package com.raldetec.asch.universalkit.utils;

import android.util.Log;

public class Logger
{
    private static final String TAG = "Logger";

	private static boolean showLog = true;

	public static void setShowLog(boolean show){
		showLog = show;
		// The new setting is logged even when logging is being switched off.
		Log.e(TAG ,String.format("setShowLog=%s", showLog ? "true" : "false"));
	}

	public static boolean getShowLog(){
		return showLog;
	}
	
	public static void d(String tag, String msg)
	{
		if (getShowLog()) Log.d(tag, msg);
	}

	public static void d(String msg){
        d(TAG, msg);
    }

	public static void d(String tag, String msg, Throwable tr)
	{
		if (getShowLog()) Log.d(tag, msg, tr);
	}

    public static void e(Throwable tr)
    {
        if (getShowLog()) Log.e(TAG, "", tr);
    }

    public static void i(String msg)
    {
        if (getShowLog()) Log.i(TAG, msg);
    }
	
	public static void i(String tag, String msg)
	{
		if (getShowLog()) Log.i(tag, msg);
	}
	
	public static void i(String tag, String msg, Throwable tr)
	{
		if (getShowLog()) Log.i(tag, msg, tr);
	}
	
	public static void e(String tag, String msg)
	{
		if (getShowLog()) Log.e(tag, msg);
	}

	public static void e(String msg){
		if (getShowLog()) Log.e(TAG, msg);
	}
	
	public static void e(String tag, String msg, Throwable tr)
	{
		if (getShowLog()) Log.e(tag, msg, tr);
	}
	
	public static void e(String msg, Throwable tr)
	{
		if (getShowLog()) Log.e(TAG, msg, tr);
	}
	
	public static void systemErr(String msg)
	{
		if (getShowLog()) {
			// A null message is dropped instead of being passed to Log.e.
			if (msg != null) {
				Log.e(TAG, msg);
			}
		}
	}
}
