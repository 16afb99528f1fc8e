package com.allevex.updateutils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.raldetec.asch.universalkit.utils.Logger;
import com.allevex.busimobile.appEnv;

import java.util.ArrayList;
import java.util.List;

public class TencentUpdateUtils {

	private static final String Application_Store_Package = "com.tencent.android.qqdownloader"; // 应用商店包名

	public static void checkUpdate(Context context, String packageName) {
		if (isAvilible(context, Application_Store_Package)) {
			// Uses the application context rather than the caller's, which is why launchAppDetail
			// adds FLAG_ACTIVITY_NEW_TASK.
			launchAppDetail(appEnv.getInstance().getApplicationContext(), packageName, Application_Store_Package);
		} else {
			Uri uri = Uri.parse(String.format("http://a.app.qq.com/o/simple.jsp?pkgname=%s",packageName));
			// No NEW_TASK flag is added on this path, so Android needs an Activity context here.
			// Unlike launchAppDetail, no exception is caught if nothing can handle the URL.
			context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}

	}

	// 判断手机是否安装某个APP
	public static boolean isAvilible(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		// Flag 0 asks for basic package info only, and every entry is logged as it is read.
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
				Logger.e(String.format("检索到已安装的程序名：[%d]%s",i,pn));
			}
		}
		// An exact, case-sensitive match of the package name.
		return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
	}
	
	/**
     * 唤起系统已安装的应用市场到指定APP的详情页面.
     *
     * @param context      Context
     * @param aPackageName 应用的package,必须加
     * @param aMarketPkg   应用市场pkg，可不传，会跳转到系统已安装的应用市场列表，用户可以选择进行更新
     */
	public static void launchAppDetail(Context context, String aPackageName, String aMarketPkg) {
		try {
			// A null or empty package name returns without opening anything.
			if (TextUtils.isEmpty(aPackageName))
				return;
			Uri uri = Uri.parse("market://details?id=" + aPackageName);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// With a store package set, only that store may handle the intent. Without one, the
			// system offers any installed market.
			if (!TextUtils.isEmpty(aMarketPkg))
				intent.setPackage(aMarketPkg);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// If no activity handles the intent, the exception is caught below and only its stack
			// trace is printed.
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
