/*
 * Standalone number helpers: rounding, formatting to text, and turning byte arrays into hex text.
 * Formatting uses String.format or DecimalFormat with the default locale, so separator characters
 * follow that locale.
 */
package com.raldetec.asch.universalkit.convertor;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class NumericUtils {

    public static String formatPrice(double price, boolean changed) {
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(2); //小数点后保留两位
        decimalFormat.setGroupingSize(3); //每三位数字用逗号","分开
        // HALF_UP turns 1234.567 into 1,234.57; FLOOR rounds toward negative infinity, giving
        // 1,234.56 here and turning -2.345 into -2.35.
        decimalFormat.setRoundingMode(changed ? RoundingMode.HALF_UP : RoundingMode.FLOOR);

        String temp = decimalFormat.format(price);
        return temp;
    }


    /*
    取接近于该数字的整数
    */
    public static double rint(double dbl) {
        // Truncates toward zero by cutting the six-decimal text at the dot: 3.9 gives 3.0 and -3.9
        // gives -3.0.
        String temp = String.format("%f", dbl);
        int pos = temp.indexOf(".");
        String temp2 = "0";
        if (pos == 0) {
            temp = temp2;
        } else if (pos > 0) {
            temp = temp.substring(0, pos);
        }
        dbl = Double.parseDouble(temp);
        // -0.5 yields "-0", which parses to -0.0; assigning 0 here returns positive zero instead.
        if (dbl == 0) {
            dbl = 0;
        }
        return dbl;
    }

    //double类型转long，四舍五入
    public static long dbl2long(double dbl) {
        return Math.round(dbl);
    }

    //double类型转int，四舍五入
    public static int dbl2int(double dbl) {
        return (int)dbl2long(dbl);
    }

    /*
    格式化数字
    */
    public static String format(double dbl, int precision) {
        String str="";
        try {
            // A negative precision falls back to 2; precision 3 builds "%.3f", turning 1.23456
            // into "1.235".
            String f = "%." + String.format("%d", precision < 0 ? 2 : precision) + "f";
            str = String.format(f, dbl);
        } catch(Exception e) {
        }
        return str;
    }

    //格式化数字
    public static String format(double dbl) {
        return format(dbl,2);
    }

    //数字转字符串
    public static String format(double dbl, int precision, boolean thousandSeparator) {
        String s;
        if (precision > 0) {
            if (thousandSeparator) {
                // Precision 2 yields the pattern ",##0.00", so 1234567.891 formats as 1,234,567.89
                // in a locale that uses commas and dots.
                String thousandSeparatorFormat = String.format(",##0%s",".");
                for (int i = 0; i < precision; i++)
                    thousandSeparatorFormat += "0";
                DecimalFormat df = new DecimalFormat(thousandSeparatorFormat);	//千分位
                s = df.format(dbl);
            } else {
                s = String.format(String.format("%s.%df","%", precision), dbl);
            }
        } else {
            if (thousandSeparator) {
                String thousandSeparatorFormat = String.format(",##0");
                DecimalFormat df = new DecimalFormat(thousandSeparatorFormat);	//千分位
                s = df.format(dbl);
            } else {
                // With precision 0 or less and no separator, "%f" still prints six decimals.
                s = String.format("%f", dbl);
            }
        }
        String str = new String(s);
        return str;
    }


    //bcd码转16进制字符串
    public static String Byte2HexStr(byte[] bcd) {
        return Byte2HexStr(bcd,false);
    }

    //bcd码转16进制字符串
    public static String Byte2HexStr(byte[] bcd,boolean isLowerCase) {
        StringBuilder s = new StringBuilder("");
        int bcdLen = bcd.length;
        String format = "%02" + (isLowerCase ? "x":"X");
        for (int i = 0; i < bcdLen; i++)
            s.append(String.format(format,bcd[i] & 0xFF));
        return s.toString();
    }

    //bcd码转16进制字符串
    public static String Byte2HexStr(byte[] bcd, int len) {
        return Byte2HexStr(bcd,len,false);
    }

    //bcd码转16进制字符串
    public static String Byte2HexStr(byte[] bcd, int len,boolean isLowerCase) {
        StringBuilder s = new StringBuilder("");
        String format = "%02" + (isLowerCase ? "x":"X");
        // A len of zero or less, or longer than the array, means the whole array; {0x12, 0xAB}
        // with len 1 gives "12".
        if (len <= 0 || len > bcd.length)
            len = bcd.length;
        for (int i = 0; i < len; i++)
            s.append(String.format(format,bcd[i] & 0xFF));
        return s.toString();
    }





}
