/*
 * Holds one time difference as filled by TimeDiffCalculator.fromMillis: signed total milliseconds,
 * non-negative parts, cumulative totals and display text.
 */
package com.allevex.time;

public class TimeDiffResult {
    public long totalMillis = 0;

    public long totalHours;
    public long totalMinutes;
    public long totalSeconds;

    public long days;
    public long hours;
    public long minutes;
    public long seconds;

    public double fractionalSeconds;

    public String text = "";
}
