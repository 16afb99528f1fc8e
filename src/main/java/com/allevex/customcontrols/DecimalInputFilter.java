package com.allevex.customcontrols;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import com.allevex.json.Logger;
import com.allevex.ui.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @类描述: 较好的解决用户输入小数点后2位数的文本处理，可以解决setFilters和手动输入过滤的问题，可以有效过滤小数点问题。<br>
 */
public class DecimalInputFilter implements InputFilter {

    /**
     * Matches any run of digits and dots, the empty string included. It checks characters only,
     * not where the dot falls.
     */
    Pattern pattern;

    //定义最大充值金额的常量
    public double maxValue = 5000;                                                                                     //默认最大可以充值的金额为5000.00元

    public int decimalDigits = 2;                                                                           //default=2;

    private final String decimalSeparator = ".";

    /**
     * default the max is 5000.00 and digits = 2
     */
    public DecimalInputFilter() {
        maxValue = 5000.00;
        decimalDigits = 2;
        compilePattern();
    }

    /**
     * 自定义最大充值金额和保留小数位数
     *
     * @param maxValue       最大金额数量
     * @param decimalDigits  保留小数位数,默认2位
     */
    public DecimalInputFilter(double maxValue, int decimalDigits) {
        this.maxValue = maxValue;
        // A negative digit count is clamped to 0.
        this.decimalDigits = decimalDigits >= 0 ? decimalDigits : 0;
        compilePattern();
    }

    //编译正则表达式
    private void compilePattern() {
        // The pattern does not depend on maxValue or decimalDigits, so changes to those public
        // fields apply on the next edit.
        pattern = Pattern.compile("([0-9]|\\.)*");
    }

    /**
     * @param source    the text to be changed by the open filter
     * @param start     the startIndex of source
     * @param end       the endIndex of source
     * @param dest      the old text
     * @param dstart    the startIndex of dest
     * @param dend      the endIndex of dest
     * @return  返回处理后的内容
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        Logger.logMessage(String.format("过滤方法filter：source=[%s] start=%d end=%d dest=[%s] dstart=%d dend=%d", source, start, end, dest.toString(), dstart, dend));
        final String oldText = dest.toString();
        final String newText = source.toString();
        //判断newText是否为空，如果为空，则表示删除
        if (TextUtils.isEmpty(newText)) {
            // reache here because of deleting
            if (dstart == 0 && oldText.indexOf(decimalSeparator) == 1){//reache here because of delete the '0'.
                // Deleting the digit before the dot puts "0" in its place. With "3.25", deleting
                // "3" leaves "0.25" rather than ".25".
                return "0";
            }
            return "";
        }

        //判断是否是数字或点(过滤除数字与点之外的其它字符)
        //这个好处是：可以过滤中文输入法输入的。模式字符匹配
        Matcher matcher = this.pattern.matcher(source);
        //已经存在小数点的情况下,只能输入数字
        if (oldText.contains(decimalSeparator)) {
            if (!matcher.matches()) {//输入小数点不为数字，则过滤
                return "";
            } else {
                //重复输入点，过滤点
                if (decimalSeparator.equals(newText)) {
                    return "";
                }
                //只允许保留2位小数
                int index = oldText.indexOf(decimalSeparator);
                // len counts the dot plus the digits after it. "12.3" gives 2, so one more decimal
                // is allowed. "12.34" gives 3, so digits after the dot are rejected while digits
                // before it are still accepted.
                int len = oldText.trim().length() - index;
                if (len > decimalDigits && dstart > index) {
                    return "";
                }
            }
        } else { //未输入小数点的情况下,可以输入小数点和数字
            if (!matcher.matches()) {
                return "";
            } else {
                //如果首位输入'.'自动转换成'0.'
                if (decimalSeparator.equals(newText) && dstart == 0) {
                    return "0.";
                }
                //如果第一位输入0,第二位不能再输入数字
                if ("0".equals(newText) && dstart == 0) {  //解决新输入字符没有过滤到。
                    return "";
                }
            }
        }

        //根据光标计算输入后的金额数，并判断该是否超过限额
        //获取本次新输入数据所在的光标的（左）位置，然后合并成新的内容，然后判断是或否超过指定的最大金额数。
        String tmpStr = oldText.substring(0, dstart) + newText + oldText.substring(dend, oldText.length());
        if (tmpStr.indexOf(decimalSeparator) != tmpStr.lastIndexOf(decimalSeparator)) {
            return "";
        }
        double sumText = Double.parseDouble(tmpStr);
        //如果大于最大充值金额，则将当前输入过滤掉
        if (sumText > maxValue) {
            Logger.logMessage(String.format("充值金额不能超过最大充值金额：sumText=%f MAX_VALUE=%f",sumText, maxValue));
            ToastUtil.showToast(String.format("充值金额不能超过最大充值金额"));
            // Returning the replaced range cancels the edit. With max 5000, "5000" is kept, but
            // one more "0" is refused.
            return dest.subSequence(dstart, dend);
        }

        //返回原样。直接返回，不再过滤
        return null;
    }

}
