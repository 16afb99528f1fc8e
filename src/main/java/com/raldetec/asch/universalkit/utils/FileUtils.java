/*
 * Turns byte counts into short readable sizes and takes the last path segment from a URL or file
 * path.
 */
package com.raldetec.asch.universalkit.utils;

import java.text.DecimalFormat;

public class FileUtils {

    private static final String TAG = "FileUtils";


    /**
     * 转换文件大小
     *
     * @return
     */
    public static String formatFileSize(long fileS) {
        if(fileS<0){
            return "0 B";
        }
        DecimalFormat df = new DecimalFormat();
        StringBuffer result;
        result = new StringBuffer();
        // The thresholds are powers of 1024. For example, 1536 gives 1536 / 1024 = 1.5, shown as
        // "1.5 K" through the default-locale DecimalFormat pattern.
        if (fileS < 1024) {
            result.append(fileS);
            result.append(" B");
            return result.toString();
        } else if (fileS < 1048576) {
            result.append(df.format((double) fileS / 1024));
            result.append(" K");
            return result.toString();
        } else if (fileS < 1073741824) {
            result.append( df.format((double) fileS / 1048576));
            result.append(" M");
            return result.toString();
        } else {
            result.append(df.format((double) fileS / 1073741824));
            result.append(" G");
            return result.toString();
        }
    }

    public static String getFileNameFromURL(String url) {
        // A forward slash wins over a backslash, so "a/b\\c.txt" yields "b\\c.txt", and a trailing
        // slash yields an empty string.
        if (url.contains("/")) {
            url = url.substring(url.lastIndexOf("/") + 1);
        } else if (url.contains("\\")) {
            url = url.substring(url.lastIndexOf("\\") + 1);
        }
        return url;
    }

}
