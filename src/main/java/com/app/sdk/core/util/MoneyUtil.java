/*
 * Converts money amounts between yuan and cents, and between strings and numbers. Parsed and
 * formatted yuan values are rounded to two decimals by a round trip through whole cents. Each step
 * writes its inputs and results to the logger. Unparseable or empty input yields zero instead of
 * an exception.
 */
package com.app.sdk.core.util;

import android.text.TextUtils;

import com.allevex.json.Logger;

import java.util.Locale;

public class MoneyUtil {
    /**
     * 金额（分）转金额（元）
     * @param fen 要转换的分
     */
    public static double centsToYuan(long fen) {
        // Example: 12345 cents give 123.45.
        return (double)fen / 100;
    }

    /**
     * 字符串（元）转金额（元）,保留2位小数
     *
     * @param strYuan 要转换的字符串（元）
     * @return double - 转换结果（元）
     */
    public static double parseYuan(String strYuan) {

        double dblYuan=0.00;
        if( !TextUtils.isEmpty(strYuan) ) {
            try {
                // Bad input gives 0 here rather than throwing. The round trip through cents then
                // rounds to two places: "0.125" becomes 12.5, rounds to 13 cents and returns 0.13.
                double dblFen=NumberParser.parseDoubleOrZero(strYuan);
                Logger.logMessage(String.format("1 字符串(元)转金额(元) strMoney=%s toDouble=%f", strYuan, dblFen));
                long nFen=MoneyUtil.yuanToCents(dblFen);
                Logger.logMessage(String.format("2 字符串(元)转金额(元) strMoney=%s Money_yuan2fen=%d", strYuan, (long)(nFen)));
                double dblMoney=MoneyUtil.centsToYuan(nFen);
                Logger.logMessage(String.format("3 字符串(元)转金额(元) strMoney=%s Money_fen2yuan=%f", strYuan, dblMoney));
                // Only a non-zero result replaces the default, so a negative zero comes back as
                // 0.0.
                if ( Math.abs(dblMoney) != 0.00 ) {
                    dblYuan = dblMoney;
                }
            } catch ( Exception ex ) { }
        }

        Logger.logMessage(String.format("4 字符串(元)转金额(元) strMoney=%s dblMoney=%f", strYuan, dblYuan));
        return dblYuan;

    }

    /**
     * 金额：元转分
     */
    public static long yuanToCents(double yuan) {
        double dblFen=yuan * 100;
        // Math.round rounds halves toward positive infinity: 12.5 becomes 13 and -12.5 becomes
        // -12.
        long nFen = Math.round(dblFen);
        Logger.logMessage(String.format("金额：元转分 yuan=%f dblFen=%f  roundfen=%d",yuan, dblFen, nFen));
        return nFen;
    }

    /**
     * 金额（元）转字符串（元）
     *
     * @param yuan 要转换的金额（元）
     * @return 字符串（元）
     */
    public static String formatYuan (double yuan) {
        //-0.00 归为 0.00
        if ( Math.abs(yuan) == 0.00 ) {
            yuan=0.00;
        }
        // Rounds half up to two places. Formatting uses Locale.US, so the decimal
        // separator is always a dot.
        String strYuan=String.format(Locale.US, "%.2f", yuan);
        Logger.logMessage(String.format("金额（元）转字符串（元） yuan=%f strYuan=%s", yuan, strYuan));
        return strYuan;
    }
    public static String formatCents(long cents){
        // The long is compared after promotion to double. Any zero is just written back as 0.
        if ( Math.abs(cents) == 0.00 ) {
            cents = 0;
        }
        String strCents=String.format("%d", cents);
        return strCents;
    }


    /**
     * 字符串（元）转字符串（元）
     *
     * @param str 要转换的字符串（元）
     * @return 字符串（元）
     */
    public static String formatYuanString(String str) {
        // Unparseable input such as "abc" parses to 0 and formats as "0.00".
        return formatYuan(parseYuan(str));
    }

}
