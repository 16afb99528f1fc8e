/*
 * Plain holder for one time difference: signed diff, split units, running totals and text, as
 * filled by DateTimeSpanUtils.
 */
package com.raldetec.asch.universalkit.datetimeutils;

public class TimeSpanStruct {
    public long totalday;
    public long totalhour;
    public long totalminute;
    public long totalsecond;
    public long diff = 0;
    public long day;
    public long hour;
    public long minute;
    public long second;
    public double millisecond;
    public String spanMillisecond = "";//差值
}
