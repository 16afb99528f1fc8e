/*
 * String helpers: repeated substring replacement, parsing to int, long or double that falls back
 * to 0 on any exception, and hex text to byte array conversion. MoneyUtils uses these parsers for
 * amounts.
 */
package com.raldetec.asch.universalkit.convertor;

import com.raldetec.asch.universalkit.utils.Logger;

public class StringUtils {
    /*
    * 替换所有的字符串
    * */
    public static String replaceAll(String old, String src, String dst) {
        String s = "";
        String temp = "";
        // A null old string yields an empty string.
        if (old != null && !src.equals(dst)) {
            s = String.format("%s", old);
            //目标串包含源串时只替换一次，避免死循环
            if (dst.contains(src))
                return s.replace(src, dst);
            // Replaces until no match is left, since one pass can create new matches: replacing
            // "aa" with "a" turns "aaa" into "aa", then "a".
            while (s.contains(src)) {
                temp = s.replace(src, dst);
                s = temp;
            }
        }
        return s;
    }


    /*
    字符串转int
    */
    public static int toInt(String s) {
        int value = 0;
        try {
            value = Integer.parseInt(s);
        } catch(Exception e) {

        }
        return value;
    }

    /*
    字符串转long
    */
    public static long toLong(String s) {
        long value = 0;
        try {
            value = Long.parseLong(s);
        } catch(Exception e) {

        }
        return value;
    }

    /*
    字符串转double
    */
    public static double toDouble(String s) {
        double value = 0;
        try {
            value = Double.parseDouble(s);
        } catch(Exception e) {

        }
        // Logs every conversion at error level, including failed ones that return 0.
        Logger.e(String.format("字符串转double函数：String=%s Double=%f",s,value));
        return value;
    }


    //16进制字符串转bcd码
    public static byte[] HexStr2Byte(String hexString) {

        if (hexString == null || hexString.length() == 0)
            return null;

        hexString = hexString.toUpperCase();
        // An odd trailing character is dropped: "ABC" gives the single byte 0xAB; "1f" is
        // uppercased first and gives 0x1F.
        int nLen = hexString.length() / 2;
        byte[] bcd = new byte[nLen];
        char[] hex = hexString.toCharArray();
        for (int i = 0; i < nLen; i++) {
            bcd[i] = (byte) ((toByte(hex[2 * i]) << 4) | toByte(hex[2 * i + 1]));
        }
        return bcd;
    }
    //16进制字符串转bcd码 辅助函数
    private static byte toByte(char c) {
        byte b = (byte) "0123456789ABCDEF".indexOf(c);
        return b;
    }
}
