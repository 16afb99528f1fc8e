/*
 * Writes messages to logcat at error level behind one static switch that starts on; setShowLog
 * changes it for every later call and always logs the change itself.
 */
package com.allevex.json;

import android.util.Log;

public class Logger {
	private  static  boolean showLog=true;
	/**
	 * 输出消息字符串，用logcat程序
	 * 是否输出由showLog控制
	 * @param mess 要输出的内容
	 */
	public static void logMessage(String mess) {
		if (isShowLog()) {
			Log.e("Logger",mess);
		}
	}

	public static void logWithTag(String tag,String message){
		if(isShowLog()){
			Log.e(tag,message);
		}
	}

	public static void setShowLog(boolean showlog){
		showLog=showlog;
		Log.e("Logger",String.format("setShowLog=%s",showlog?"true":"false"));
	}
	public static boolean isShowLog(){
		return showLog;
	}
}
