/*
 * Converts money between yuan held as double and fen held as long, and between those numbers and
 * text. Parsing goes through StringUtils, which gives 0 for unparsable text, and yuan values are
 * rounded through fen to keep two decimals.
 */
package com.raldetec.asch.universalkit.convertor;

import android.text.TextUtils;

import com.raldetec.asch.universalkit.utils.Logger;

import java.util.Locale;

public class MoneyUtils {

    /**
     * 金额，单位：元，转金额，单位：分
     * @param moneyYuan
     * @return
     */
    public static long Money_yuan2fen(double moneyYuan){
        // Math.round sends exact halves upward: 250.5 becomes 251 and -250.5 becomes -250.
        return Math.round(moneyYuan*100);
    }

    /**
     *  金额，单位：分，转金额，单位：元
     * @param moneyFen
     * @return
     */
    public static double Money_fen2yuan(long moneyFen){
        return moneyFen / 100.0;
    }

    /**
     * 金额，字符串，单位：元，转金额，单位：元
     * @param strYuan 原始金额
     * @return 转换后的金额，保留两位小数
     */
    public static double String2Money_yuan(String strYuan){
        double dYuan = 0;
        if(!TextUtils.isEmpty(strYuan)){
            try{
                // Rounds through fen to two decimals: "3.456" becomes about 345.6, then 346 fen,
                // then 3.46. Unparsable text gives 0.
                dYuan = MoneyUtils.Money_fen2yuan(MoneyUtils.Money_yuan2fen(StringUtils.toDouble(strYuan)));
                // Math.abs(x) == 0 holds for both 0.0 and -0.0, so any zero leaves as positive 0.
                if(Math.abs(dYuan) == 0)
                    dYuan = 0;
            }catch (Exception e){

            }
        }
        return dYuan;
    }

    public static String String2StringMoney_yuan(String strYuan){
        return Money2String_yuan(String2Money_yuan(strYuan));
    }
    /**
     * 金额，字符串，单位：分，转金额，单位：分
     * @param strFen
     * @return
     */
    public static long String2Money_fen(String strFen){
        long dYuan = 0;
        if(!TextUtils.isEmpty(strFen)){
            try{
                dYuan = StringUtils.toLong(strFen);
                if(Math.abs(dYuan) == 0)
                    dYuan = 0;
            }catch (Exception e){

            }
        }
        return dYuan;
    }

    /**
     * 金额，字符串，单位：分，转金额，单位：元，格式化
     * @param strFen
     * @return
     */
    public static String String_fen2yuan(String strFen) {
        // Example: "1230" becomes 1230 fen, then 12.3 yuan, then "12.30"; text that is not a whole
        // number gives "0.00".
        return Money2String_yuan(Money_fen2yuan(String2Money_fen(strFen)));
    }

    /**
     * 金额，字符串，单位：元，转金额，单位：分
     * @param strYuan
     * @return
     */
    public static String String_yuan2fen(String strYuan){
        // Example: "12.3" becomes 12.3 yuan, then 1230 fen, then "1230".
        return Money2String_fen(Money_yuan2fen(String2Money_yuan(strYuan)));
    }

    /**
     * 金额，数值类型，单位：元，转字符串，格式化为固定小数点后两位数字
     * @param moneyYuan
     * @return
     */
    public static String Money2String_yuan(double moneyYuan){
        // Without this, -0.0 would print as "-0.00".
        if(Math.abs(moneyYuan) == 0)
            moneyYuan = 0;
        // String.format uses Locale.US, so the decimal separator is always a dot.
        String strYuan = String.format(Locale.US, "%.2f",moneyYuan);
        // Every call logs input and result through Logger.e.
        Logger.e(String.format("金额（元）转字符串（元） yuan=%f strYuan=%s",moneyYuan,strYuan));
        return  strYuan;
    }

    /**
     * 金额，数值类型，单位：分，转字符串，转数字字符串，保留金额值
     * @param moneyFen
     * @return
     */
    public static String Money2String_fen(long moneyFen){
        if(Math.abs(moneyFen) == 0)
            moneyFen = 0;
        String strFen = String.format("%d",moneyFen);
        return strFen;
    }

}
