/*
 * Computes the difference between two instants and splits it into days, hours, minutes, seconds
 * and a fractional second. The string overload parses both texts with
 * DateTimeUtils.convertSelfAdaption, takes end minus start in milliseconds through the Calendar
 * overload, and passes that to the long overload, which fills a TimeSpanStruct including a
 * readable text.
 */
package com.raldetec.asch.universalkit.datetimeutils;

import com.raldetec.asch.universalkit.utils.Logger;

import java.util.Calendar;

public class DateTimeSpanUtils {
    private static final String TAG = "DateTimeSpanUtils";
    /**
     * Unit sizes in milliseconds; each is built from the one before it, so their declaration order
     * must stay as is.
     */
    private long msSecond = 1*1000;
    private long msMinute = msSecond*60;
    private long msHour = msMinute*60;
    private long msDay = msHour*24;

    public TimeSpanStruct timeSpan(String start,String end){
        TimeSpanStruct t = new TimeSpanStruct();
        Calendar calendarStart = DateTimeUtils.convertSelfAdaption(start);
        Calendar calendarEnd = DateTimeUtils.convertSelfAdaption(end);
        // If either text matches no format, the returned struct is empty with diff 0.
        if(calendarStart == null || calendarEnd == null){
            Logger.e(TAG + String.format("%s %s 自适应格式转换结果为 null",start,end));
            return t;
        }
        long tt = timeSpan(calendarStart,calendarEnd);
        return timeSpan(tt);
    }

    /**
     * 计算返回时间差，单位：毫秒
     * @param c1 时刻1
     * @param c2 时刻2
     * @return 时间差，单位：毫秒
     */
    public long timeSpan(Calendar c1,Calendar c2){
        long l1 = c1.getTime().getTime(); //单位 毫秒
        long l2 = c2.getTime().getTime(); //单位 毫秒
        long diff = l2 - l1;
        return diff;
    }

    /**
     * 计算返回时间差，可接受负数
     * @param diff 毫秒
     * @return
     */
    public TimeSpanStruct timeSpan(long diff){
        TimeSpanStruct timeSpanStruct = new TimeSpanStruct();
        //如果diff是大数或负数，优先取绝对值，再转double ，计算负值的时间差
        timeSpanStruct.diff = diff;
        // The sign is kept only in diff and the leading "-" of the text; every part is computed
        // from the absolute value.
        diff = Math.abs(diff);

        //天
        long day = diff / msDay;
        //时
        long hour = diff/msHour;
        //分
        long minute = diff/msMinute;
        //秒
        long second = diff/msSecond;
        //不足一秒的部分（单位：秒）
        double millisecond;

        //计算时、分差
        hour = hour - day*24;
        // Example: 90061500 ms gives day 1, hour 25-24=1, minute 1501-1440-60=1, second
        // 90061-86400-3600-60=1.
        minute = minute - day*24*60 - hour*60;
        //计算秒差
        second = second - day*24*3600 - hour*3600 - minute*60;
        //计算（毫秒）由之前的数据联合计算
        millisecond = (double)diff / ((double)msSecond/1) - day*24*3600 - hour*3600 - minute*60 - second;
        //赋值
        timeSpanStruct.day = day;
        timeSpanStruct.hour = hour;
        timeSpanStruct.totalhour = day*24+hour;
        timeSpanStruct.minute= minute;
        timeSpanStruct.totalminute =  timeSpanStruct.totalhour*60 + minute;
        timeSpanStruct.second = second;
        timeSpanStruct.totalsecond = timeSpanStruct.totalminute*60 + second;
        timeSpanStruct.millisecond = millisecond; //double
        Logger.e(TAG + String.format("计算时间差：day=%d  hour=%d  minute=%d  second=%d  millisecond=%.3f",day,hour,minute,second,millisecond));

        //输出总时间差的字符串(包括毫秒)
        StringBuilder stringBuilder = new StringBuilder();
        if (timeSpanStruct.diff < 0)
            stringBuilder.append("-");
        if(day != 0)
            stringBuilder.append(String.format("%d天",day));
        if(hour != 0)
            stringBuilder.append(String.format("%d小时",hour));
        if(minute != 0)
            stringBuilder.append(String.format("%d分",minute));
        // The example prints "1天1小时1分1.500秒"; zero units are skipped except seconds, so a zero
        // diff prints "0秒".
        if(millisecond != 0)
            stringBuilder.append(String.format("%.3f秒",(double)second + millisecond));
        else
            stringBuilder.append(String.format("%d秒",second));
        timeSpanStruct.spanMillisecond = stringBuilder.toString();

        return timeSpanStruct;
    }


}
