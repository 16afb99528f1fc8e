package com.allevex.updateutils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.allevex.json.Logger;
import com.allevex.busimobile.appEnv;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用市场工具类
 */
public class MarketUtils {
    /**
     * 根据包名查找应用市场并启动
     * 先检查是否安装有QQ应用宝，有则启动，如果没有则打开浏览器进行下载。
     * @param context Activity
     * @param strPackage 要进入的程序的包名
     */
    public static void openAppStore(Context context, String strPackage) {
        final String QQ_YINGYONGBAO="com.tencent.android.qqdownloader";
        final String BROWSER_URL="http://a.app.qq.com/o/simple.jsp?pkgname=%s";
        boolean flag= isPackageInstalled(context,QQ_YINGYONGBAO);
        if(flag){
            // The application context is passed here, so openMarket must add
            // FLAG_ACTIVITY_NEW_TASK to start an activity from outside an Activity.
            openMarket(appEnv.getInstance().getApplicationContext(),strPackage,QQ_YINGYONGBAO);
        }else{
            // The package name fills the %s in the web address; this intent starts from the
            // caller's context without the new-task flag, so that context should be an Activity.
            Uri uri = Uri.parse(String.format(BROWSER_URL,strPackage));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }
    }
    /**
     * 进入应用在应用市场中的详细界面
     * @param context Activity
     * @param strPackage 要进入的程序的包名
     * @param market 应用市场的包名，应用市场的包名，为null时调用系统分发进行选择
     */
    public static void openMarket(Context context, String strPackage, String market) {

        // An empty package name returns without launching anything. Any failure to start, such as
        // no app handling the intent, is printed and swallowed.
        try {
            if (TextUtils.isEmpty(strPackage))
                return;

            Uri uri = Uri.parse("market://details?id=" + strPackage);
            Intent localIntent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(market))
                localIntent.setPackage(market);
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(localIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     *  判断应用是否已安装
     *
     * @param context Context
     * @param packageName 要检查的包名
     * @return true 已安装，false 未安装
     */
    @SuppressLint("DefaultLocale")
    public static boolean isPackageInstalled(Context context,
                                             String packageName) {
        // Flag 0 asks for basic package data only; every installed package name is collected and
        // logged with its index.
        List<PackageInfo> packages = context.getPackageManager()
                .getInstalledPackages(0);
        List<String> listAppsName = new ArrayList<String>();
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                String strTemp = packageInfo.packageName;

                listAppsName.add(strTemp);
                Logger.logMessage(String.format("检索到已安装的程序名："
                        + "[%d]%s", i, strTemp));
            }
        }
        // An exact, case-sensitive match on the package name.
        return listAppsName.contains(packageName);
    }
}
