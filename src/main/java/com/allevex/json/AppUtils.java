/*
 * Reads the installed package's versionName from PackageManager; getAppVersion and getVersion both
 * return getVersionName's result unchanged.
 */
package com.allevex.json;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用版本信息
 */
public class AppUtils {
    /**
     * 安装包的版本名称（manifest的versionName），失败时返回""
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A manifest without versionName yields null here, which becomes "" so callers never
            // get null.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logMessage("读取版本号失败：" + e.toString());
            return "";
        }
    }

    /** 版本引导页比较的版本 */
    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    /** 报文字段version */
    public static String getVersion(Context context) {
        return getVersionName(context);
    }
}
