/*
 * Limits what can be typed into an amount field. Only digits and a decimal point are allowed, at
 * most POINTER_LENGTH digits may follow the point, and the resulting number may not exceed
 * MAX_VALUE. Every insertion, deletion or paste passes through filter. It first checks characters
 * and decimal places against the current text, then parses the text as it would read after the
 * edit and compares that value with the maximum. For an insertion, returning the source accepts
 * it, while returning "" or the replaced slice of dest leaves the field unchanged.
 */
package com.allevex.customcontrols;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import com.raldetec.asch.universalkit.utils.Logger;
import com.allevex.ui.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 限制金额输入的最大值和小数位数
 */
public class MoneyInputFilter implements InputFilter {
    public double MAX_VALUE;// 最大输入
    public int POINTER_LENGTH;// 小数位数
    private final String POINTER = ".";

    /**
     * Defaults to a maximum of 5000 with two decimal places.
     */
    public MoneyInputFilter() {
        MAX_VALUE = 5000;
        POINTER_LENGTH = 2;
        init();
    }

    /**
     * 限制金额输入的最大值和小数位数
     */
    public MoneyInputFilter(double maxValue, int pointerLength) {
        // 最大值
        this.MAX_VALUE = (maxValue);
        // A negative count is clamped to 0, which refuses any digit typed after the point.
        if (pointerLength < 0) {
            pointerLength = 0;
        }
        // 保留小数位
        this.POINTER_LENGTH = pointerLength;
        init();
    }

    private void init() {
        // 只允许输入数字和小数点
        pattern = Pattern.compile("([0-9]|\\.)*");
    }

    Pattern pattern;

    /**
     * <br>功能简述: 输入框EditView的过滤方法
     * <br>功能详细描述: 过滤输入金额的最大值和小数位数
     * <br>注意: 返回null表示接收输入的字符,返回""表示过滤此字符.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        Logger.e(String.format("过滤方法filter：source=[%s] start=%d end=%d dest=[%s] dstart=%d dend=%d", source, start, end, dest.toString(), dstart, dend));
        String vString = source.toString();
        String otherText = dest.toString();
        if (TextUtils.isEmpty(vString)) {
            // This is a deletion, since the source is empty. Removing the first character of text
            // like "5.2", where the point sits at index 1, puts "0" in its place so the field
            // reads "0.2" instead of ".2". Any other deletion goes through.
            if (dstart == 0 && otherText.indexOf(POINTER) == 1) {
                return "0";
            }
            return "";
        }

        Matcher matcher = pattern.matcher(source);

        if (otherText.contains(POINTER)) {
            if (!matcher.matches()) {
                return "";
            }
            if (POINTER.equals(vString)) {
                return "";
            }
            // 小数位数已满时不再接收小数点后的输入
            int index = otherText.indexOf(POINTER);
            int len = (otherText.trim()).length();
            // len - index counts the point plus the digits after it. For "12.34" with two places
            // that is 5 - 2 = 3, which is greater than 2, so an insertion after the point is
            // dropped, while digits inserted before the point are still allowed.
            if (len - index > POINTER_LENGTH && dstart > index) {
                return "";
            }
        } else {
            if (!matcher.matches()) {
                return "";
            } else {
                if ((POINTER.equals(vString)) && dstart == 0) {
                    return "0.";
                }
                if ("0".equals(vString) && dstart == 0) {
                    return "";
                }
            }
        }
        double sumText;
        try {
            sumText = Double.parseDouble(otherText.substring(0, dstart)
                    + vString
                    + otherText.substring(dend, otherText.length()));
        } catch (NumberFormatException e) {
            return dest.subSequence(dstart, dend);
        }
        // For example, with MAX_VALUE 5000, typing "1" after "500" gives 5001, which is refused
        // and a toast is shown.
        if (MAX_VALUE >= sumText) {
            return vString;
        } else {
            Logger.e(String.format("充值金额不能超过最大充值金额：sumText=%f MAX_VALUE=%f", sumText, MAX_VALUE));
            ToastUtil.showToast(String.format("充值金额不能超过最大充值金额"));
            return dest.subSequence(dstart, dend);

        }
    }
}
