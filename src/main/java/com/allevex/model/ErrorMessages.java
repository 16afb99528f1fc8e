/*
 * Maps a numeric result code to a Chinese message, falling back to an unknown-error message for
 * any code not listed.
 */
package com.allevex.model;

/**
 * 错误代码
 *
 */
public class ErrorMessages {
    public static String getErrorMessage(int code) {
        String result;
        switch (code) {
            case 0:
                result = "成功"; break;

            case 999001:
                result = "获取设备标识失败，请检查授权"; break;

            default:
                result = "未知错误"; break;
        }
        return result;
    }
}
