/*
 * Converts between date-time strings and Calendar objects with SimpleDateFormat, and shifts dates
 * by a unit letter. Parsing returns null on any failure, while formatting falls back to the
 * current time in "yyyy-MM-dd HH:mm:ss". addToDateString chains parseWithFormat, addToCalendar and
 * formatCalendar. parseDate tries a fixed list of patterns for TimeDiffCalculator.
 */
package com.allevex.time;

import com.allevex.json.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtils {

    private static final String TAG = "b";

    public static String now()
    {
        return formatNow("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 对日期时间进行增减运算
     * @param dateTime 输入的字符串日期时间
     * @param format dateTime的日期时间格式
     * @param mode 增减类型
     * @param value 增减量
     * @return 修改后的日期时间
     */
    public static String addToDateString(String dateTime, String format, String mode, int value)
    {
        // The result is written back in the input's own format. For example, mode "h" with value
        // -3 returns the input moved three hours earlier.
        Calendar calDate = parseWithFormat(dateTime, format);
        return addToCalendar(calDate, format, mode, value);
    }


    // Calendar 转 String
    public static String formatCalendar(Calendar calDate, String format) {
        String result = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            result = sdf.format(calDate.getTime());
        } catch (Exception e) {
            if (format == null) {
                Logger.logWithTag(TAG, String.format("取时间发生异常(format=null)：%s", e.toString()));
            } else {
                Logger.logWithTag(TAG, String.format("取时间发生异常(format=%s)：%s", format, e.toString()));
            }
            // Any failure, such as a null or invalid pattern or a null calendar, yields the
            // current time instead of an empty string.
            result = formatNow("yyyy-MM-dd HH:mm:ss");
        }
        return result;
    }

    /**
     * 对Calendar进行增减运算
     * @param calDate Calendar时间数据
     * @param format 返回值的日期时间格式
     * @param mode 增减类型
     * @param value 增减量
     * @return 修改后的日期时间
     */
    public static String addToCalendar(Calendar calDate, String format, String mode, int value)
    {
        // A null mode means days. Case matters only where letters clash: "M" is months but "m" is
        // minutes, and "s" is seconds but "S" is milliseconds.
        if (mode == null)
            mode = "d";
        if (mode.equals("y") || mode.equals("Y")) {
            // Calendar.add changes the caller's Calendar and carries into larger fields. For
            // example, adding 90 to MINUTE moves the time forward by one hour and 30 minutes.
            calDate.add(Calendar.YEAR, value);    //按年增减
        } else if (mode.equals("M")) {
            calDate.add(Calendar.MONTH, value);  //按月增减
        } else if (mode.equals("d") || mode.equals("D")) {
            calDate.add(Calendar.DATE, value);  //按天增减
        } else if (mode.equals("h") || mode.equals("H")) {
            calDate.add(Calendar.HOUR_OF_DAY, value);  //按小时增减
        } else if (mode.equals("m")) {
            calDate.add(Calendar.MINUTE, value);  //按分钟增减
        } else if (mode.equals("s")) {
            calDate.add(Calendar.SECOND, value); //按秒增减
        } else if (mode.equals("S")) {
            calDate.add(Calendar.MILLISECOND, value); //按毫秒增减
        } else {
            // An unknown mode is only logged, and the date comes back unchanged in the requested
            // format.
            Logger.logWithTag(TAG, String.format("对日期时间进行增减的mode错误(mode=%s)", mode));
        }

        return formatCalendar(calDate, format);
    }

    // 转换日期格式 String 转 Calendar
    public static Calendar parseDate(String dateTime) {

        // 默认
        Calendar result = parseDefault(dateTime);
        // Patterns go from most to least detailed. SimpleDateFormat.parse ignores trailing text,
        // so a shorter pattern tried first would accept a longer string and silently drop its time
        // or milliseconds.
        if (null != result)
            return result;


        // 1
        result = parseWithFormat(dateTime, "yyyy-MM-dd HH:mm:ss");
        if (null != result)
            return result;


        // 2
        result = parseWithFormat(dateTime, "yyyy-MM-dd");
        if (null != result)
            return result;


        // 3
        result = parseWithFormat(dateTime, "yyyy年MM月dd日 HH:mm:ss.SSS");
        if (null != result)
            return result;

        // 4
        result = parseWithFormat(dateTime, "yyyy年MM月dd日 HH:mm:ss");
        if (null != result)
            return result;

        // 5
        result = parseWithFormat(dateTime, "yyyy年MM月dd日");
        if (null != result)
            return result;

        return result;
    }

    /**
     * 将字符串日期按指定格式转换成Calendar
     * @param dateTime 输入的字符串日期
     * @param format 输入的字符串日期格式
     * @return 返回转换后的Calendar型日期时间
     */
    public static Calendar parseWithFormat(String dateTime, String format)
    {
        Calendar calDate = null;
        try {
            // Builds a lenient formatter in the default time zone for each call, so out-of-range
            // fields such as month 13 roll over instead of failing.
            SimpleDateFormat fmt1 = new SimpleDateFormat(format);
            calDate = Calendar.getInstance();
            calDate.setTime(fmt1.parse(dateTime));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logWithTag(TAG, String.format(" String 转 Calendar 异常(dateTime=%s format=%s)：%s", dateTime, format, e.toString()));
            // A null string, a null pattern or unparseable text all give null.
            calDate = null;
        }
        return calDate;
    }

    /**
     * 将字符串日期按程序的标准格式转换成Calendar
     * @param dateTime 输入的字符串日期
     * @return 返回转换后的Calendar型日期时间
     */
    public static Calendar parseDefault(String dateTime) {

        return parseWithFormat(dateTime, "yyyy-MM-dd HH:mm:ss");

    }

    // 按指定格式取当前时间
    public static String formatNow(String format) {
        String result = "";
        Calendar calDate = Calendar.getInstance();
        result = formatCalendar(calDate, format);
        return result;
    }

}
