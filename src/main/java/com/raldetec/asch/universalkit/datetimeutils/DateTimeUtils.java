package com.raldetec.asch.universalkit.datetimeutils;

import com.raldetec.asch.universalkit.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateTimeUtils {
    private static final String TAG = "DateTimeUtils";

    public static final String Format_Universal_Millisecond = "yyyy-MM-dd HH:mm:ss.SSS";
    public static final String Format_Universal_Second = "yyyy-MM-dd HH:mm:ss";
    public static final String Format_Universal_YMD = "yyyy-MM-dd";

    /**
     * Tries the patterns in order and returns the first that parses, or null if none does. Parsing
     * may stop before the end of the text, so the millisecond pattern is tried before the seconds
     * pattern.
     */
    public static Calendar convertSelfAdaption(String dateTime) {
        Calendar calendar;
        calendar = convert(dateTime, Format_Universal_Millisecond);
        if (calendar != null)
            return calendar;
        calendar = convert(dateTime, Format_Universal_Second);
        if (calendar != null)
            return calendar;
        calendar = convert(dateTime, Format_Universal_YMD);
        if (calendar != null)
            return calendar;
        calendar = convert(dateTime, "yyyy年MM月dd日 HH:mm:ss.SSS");//毫秒
        if (calendar != null)
            return calendar;
        calendar = convert(dateTime, "yyyy年MM月dd日 HH:mm:ss");
        if (calendar != null)
            return calendar;
        calendar = convert(dateTime, "yyyy年MM月dd日");
        return calendar;
    }


    /**
     * 将一个日期时间格式化字符串转换为Calendar日历类
     * @param dateTime,"yyyy-MM-dd HH:mm:ss"
     * @return
     */
    public static Calendar convert(String dateTime) {
        return convert(dateTime, Format_Universal_Second);
    }

    /**
     * 将一个日期时间格式化字符串转换为Calendar日历类
     * @param dateTime 日期时间格式化字符串
     * @param format,如：new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
     *               HH表示24小时，hh表示12小时。 MM表示月份。mm表示分钟。ss表示秒。SSS表示毫秒数。
     * @return 日历类型
     */
    public static Calendar convert(String dateTime, String format) {
        Calendar calendar;
        try {
            // A new instance is made per call because SimpleDateFormat is not thread-safe.
            SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(format);
            // Lenient parsing is the default, so out-of-range fields roll over instead of failing.
            // The default time zone applies.
            calendar = Calendar.getInstance();
            calendar.setTime(mSimpleDateFormat.parse(dateTime));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, String.format(" String 转 Calendar 异常(dateTime=%s format=%s)：%s", dateTime,format, e.toString()));
            // Any parse error, including null text or a null pattern, gives null.
            calendar = null;
        }
        return calendar;
    }

    //获取日历
    public static Calendar getCalendar() {
        return Calendar.getInstance();
    }

    /**
     * 获取当前日期时间字符串：yyyy-MM-dd HH:mm:ss
     * @return yyyy-MM-dd HH:mm:ss
     */
    public static String get() {
        return get(Format_Universal_Second);
    }

    /**
     * 获取当前的日历字符串
     * @param format ，例如：yyyy MM dd HH mm ss 或 yyyy年MM月dd日 HH时mm分ss秒
     * @return 格式化的当前日期时间字符串
     */
    public static String get(String format) {
        return get(Calendar.getInstance(), format);
    }

    /**
     * 格式化日期时间
     * @param calendar 日历
     * @return 返回"yyyy-MM-dd HH:mm:ss"格式化字符串
     */
    public static String get(Calendar calendar) {
        return get(calendar, Format_Universal_Second);
    }

    public static String get(Calendar calendar, String format) {
        String dateTime;
        try {
            SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(format);
            dateTime = mSimpleDateFormat.format(calendar.getTime());
        } catch (Exception e) {
            if (format == null)
                Logger.e(TAG, String.format("取时间发生异常(format=null)：%s", e.toString()));
            else
                Logger.e(TAG, String.format("取时间发生异常(format=%s)：%s", format, e.toString()));
            // Falls back to the current time in seconds format, not to the given calendar.
            dateTime = get(Format_Universal_Second);
        }
        return dateTime;
    }

    /*
    * 对日期时间进行加减: mode= y M d h m s S
    * */
    public static String add(String mode, int value) {
        // A null mode means days.
        if (mode == null)
            mode = "d";
        return add(Calendar.getInstance(), Format_Universal_Second, mode, value);
    }

    public static String add(String dateTime, String format, String mode, int value) {
        // Text that does not match the format gives null, as convert does.
        Calendar calendar = convert(dateTime, format);
        return calendar == null ? null : add(calendar, format, mode, value);
    }

    public static String add(Calendar calendar, String format, String mode, int value) {
        if (mode == null)
            mode = "d";
        // y, d and h accept either case, but M/m and S/s are case-sensitive, meaning month/minute
        // and millisecond/second. An unknown mode logs and returns the time unchanged.
        if (mode.equals("y") || mode.equals("Y")) {//添加（年）
            // Calendar.add changes the caller's calendar. Adding a month to the 31st clamps to
            // that month's last day.
            calendar.add(Calendar.YEAR, value);
        } else if (mode.equals("M")) {//添加（月）
            calendar.add(Calendar.MONTH, value);
        } else if (mode.equals("d") || mode.equals("D")) {//添加（日/天）
            calendar.add(Calendar.DAY_OF_MONTH, value);
        } else if (mode.equals("h") || mode.equals("H")) {//添加（时）
            calendar.add(Calendar.HOUR_OF_DAY, value);
        } else if (mode.equals("m")) {//添加（分）
            calendar.add(Calendar.MINUTE, value);
        } else if (mode.equals("s")) {//添加（秒）
            calendar.add(Calendar.SECOND, value);
        } else if (mode.equals("S")) {//添加（毫秒）
            calendar.add(Calendar.MILLISECOND, value);
        } else {
            Logger.e(TAG, String.format("对日期时间进行增减的mode错误(mode=%s)", mode));
        }
        return get(calendar, format); //返回添加或减少时间单位后的日期时间字符串
    }

}
