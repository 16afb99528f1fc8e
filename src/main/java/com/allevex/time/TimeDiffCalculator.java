/*
 * Measures the gap between two date-time strings and breaks it into days, hours, minutes and
 * seconds. between parses both strings with DateUtils.parseDate, and diffMillis subtracts the
 * first from the second. fromMillis then fills a TimeDiffResult with the parts, the cumulative
 * totals and a display string.
 */
package com.allevex.time;

import android.annotation.SuppressLint;

import com.allevex.json.Logger;

import java.util.Calendar;
import java.util.Date;

public class TimeDiffCalculator {
    private static final String TAG = "a";

    /**
     * Unit sizes in milliseconds are 1 000, 60 000, 3 600 000 and 86 400 000. Each is derived from
     * the field above it, so declaration order matters.
     */
    private long msPerSecond = 1000;
    private long msPerMinute = msPerSecond * 60;
    private long msPerHour = msPerMinute * 60;
    private long msPerDay = msPerHour * 24;


    // 获取日期时间的差 返回值的单位为 毫秒
    public long diffMillis(Calendar calDate1, Calendar calDate2) {
        Date date1 = calDate1.getTime();
        Date date2 = calDate2.getTime();
        // The result is positive when the second time is later.
        return date2.getTime() - date1.getTime();
    }

    // 把时间间隔转换成天、时、分、秒、毫秒形式。
    // 输入参数：diffMillis，两个时间点间隔的毫秒数。
    @SuppressLint("DefaultLocale")
    public TimeDiffResult fromMillis(long diffMillis) {
        TimeDiffResult result = new TimeDiffResult();
        result.totalMillis = diffMillis;

        // Parts come from the absolute value and are never negative; only totalMillis and a
        // leading "-" in text keep the sign.
        long diffAbs = Math.abs(diffMillis);

        long day;
        long hour;
        long minute;
        long second;
        double millisecond;

        // For example, 90 061 500 ms gives 1 day, 1 hour, 1 minute, 1 second, with totals of 25
        // hours, 1 501 minutes and 90 061 seconds.
        day = diffAbs / msPerDay;
        hour = diffAbs / msPerHour - day * 24;
        minute = diffAbs / msPerMinute - day * 24 * 60 - hour * 60;
        second = diffAbs / msPerSecond - day * 24 * 60 * 60 - hour * 60 * 60 - minute * 60;
        // Holds the leftover fraction of a second, in seconds: 90 061.5 − 86 400 − 3 600 − 60 − 1
        // = 0.5.
        millisecond = (double) diffAbs / (msPerSecond / 1.0) - (double)(day * 24 * 60 * 60) - (double)(hour * 60 * 60) - (double)(minute * 60) - (double)second ;
        Logger.logMessage(TAG + String.format("计算时间差：day=%d  hour=%d  minute=%d  second=%d  millisecond=%.3f", day, hour, minute, second, millisecond));
        result.days = day;
        result.hours = hour;
        result.minutes = minute;

        result.totalHours = day * 24 + hour;
        result.totalMinutes = result.totalHours * 60 + minute;

        result.seconds = second;
        result.totalSeconds = result.totalMinutes * 60 + second;

        result.fractionalSeconds = millisecond;


        StringBuilder sb = new StringBuilder();
        if (result.totalMillis < 0) {
            sb.append("-");
        }
        if (day != 0) {
            sb.append(String.format("%d天", (day)));
        }
        if (hour != 0) {
            sb.append(String.format("%d小时", (hour)));
        }
        if (minute != 0) {
            sb.append(String.format("%d分", (minute)));
        }
        // Seconds are always written, as "1.500秒" when a fraction remains and "0秒" for a zero gap.
        if (millisecond != 0) {
            sb.append(String.format("%.3f秒", millisecond + (double)(second)));
        } else {
            sb.append(String.format("%d秒", (second)));
        }


        result.text = sb.toString();

        return result;
    }

    public TimeDiffResult between(String strDate1, String strDate2) {
        TimeDiffResult result = new TimeDiffResult();

        Calendar date1 = DateUtils.parseDate(strDate1);
        Calendar date2 = DateUtils.parseDate(strDate2);

        // On a parse failure every field is zero and text is empty, whereas a real zero gap yields
        // "0秒".
        if (date1 == null || date2 == null) {
            Logger.logMessage(TAG + String.format("%s %s 自适应格式转换结果为 null", strDate1, strDate2));
            // 解析时间失败 时间差为0
            return result;
        }
        long millis = diffMillis(date1, date2);
        result = fromMillis(millis);
        return result;
    }
}
