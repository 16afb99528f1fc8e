/*
 * Builds the dialog from five NumberPickers laid side by side and keeps every column inside the
 * bounds parsed in the constructor. show clamps the start date, seeds each column, then calls
 * updateRanges. After that, any change to year, month, day or hour re-reads the columns through
 * current() and narrows the ones after it. The picker fields are replaced on each show, and OK
 * formats current() for the listener.
 */
package com.allevex.customcontrols.ymdatepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Year-month picker in a dialog, bounded by a minimum and a maximum "yyyy-MM-dd HH:mm". The day
 * and the time columns are hidden unless configure turns them on. On OK the listener gets type 0
 * and the picked value as "yyyy-MM-dd HH:mm".
 */
public class YMDatePicker {

    public interface OnDateSelectedListener {
        void onDateSelected(int type, String dateTime);
    }

    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm";

    private Context context;
    private OnDateSelectedListener listener;
    private Calendar minDate = Calendar.getInstance();
    private Calendar maxDate = Calendar.getInstance();
    private boolean showDay = true;
    private boolean showTime = true;
    private boolean cyclic = true;

    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;

    public YMDatePicker(Context context, OnDateSelectedListener listener, String minDateTime, String maxDateTime) {
        this.context = context;
        this.listener = listener;
        // Text that does not parse, or null, gives the epoch as the lower bound; the upper bound
        // falls back to the current moment.
        minDate.setTime(parse(minDateTime, DATE_TIME_FORMAT, new Date(0)));
        maxDate.setTime(parse(maxDateTime, DATE_TIME_FORMAT, new Date()));
    }

    /**
     * Shows or hides the day column and the hour/minute columns.
     */
    public void configure(boolean showDay, boolean showTime) {
        this.showDay = showDay;
        this.showTime = showTime;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    /**
     * Opens the picker at the given "yyyy-MM-dd" (a time part is ignored), kept inside the bounds.
     */
    public void show(String date) {
        Calendar selected = Calendar.getInstance();
        // Bad or null text opens at the upper bound. A parsed date lands at midnight, so hour and
        // minute start at 0 unless a bound clamps them.
        selected.setTime(parse(date, "yyyy-MM-dd", maxDate.getTime()));
        // Clamping copies the bound's time too. Example: min 2020-03-15 08:30 and date 2020-01-01
        // open at 2020-03-15 08:30.
        if (selected.before(minDate)) {
            selected.setTime(minDate.getTime());
        }
        if (selected.after(maxDate)) {
            selected.setTime(maxDate.getTime());
        }

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);

        // Every column is created, hidden or not, so current() and updateRanges can always read
        // all five; GONE only removes a column from the row.
        yearPicker = addPicker(layout, true);
        monthPicker = addPicker(layout, true);
        dayPicker = addPicker(layout, showDay);
        hourPicker = addPicker(layout, showTime);
        minutePicker = addPicker(layout, showTime);

        setRange(yearPicker, minDate.get(Calendar.YEAR), maxDate.get(Calendar.YEAR));
        setRange(monthPicker, 1, 12);
        setRange(dayPicker, 1, 31);
        setRange(hourPicker, 0, 23);
        setRange(minutePicker, 0, 59);
        yearPicker.setValue(selected.get(Calendar.YEAR));
        monthPicker.setValue(selected.get(Calendar.MONTH) + 1);
        dayPicker.setValue(selected.get(Calendar.DAY_OF_MONTH));
        hourPicker.setValue(selected.get(Calendar.HOUR_OF_DAY));
        minutePicker.setValue(selected.get(Calendar.MINUTE));
        // Must follow the setValue calls, since it reads the month, day and hour columns. Example:
        // with that min, a later max and 2020-03-15 08:30 selected, the ranges become month 3..12,
        // day 15..31, hour 8..23 and minute 30..59.
        updateRanges(selected);

        NumberPicker.OnValueChangeListener rangeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // current() clamps the day to the month first. Switching 31 March to February
                // therefore reads as the month's last day before the ranges are narrowed.
                updateRanges(current());
            }
        };
        yearPicker.setOnValueChangedListener(rangeListener);
        monthPicker.setOnValueChangedListener(rangeListener);
        dayPicker.setOnValueChangedListener(rangeListener);
        // Minute changes need no refresh, because updateRanges never reads the minute column.
        hourPicker.setOnValueChangedListener(rangeListener);

        new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.CHINA);
                            listener.onDateSelected(0, sdf.format(current().getTime()));
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    private NumberPicker addPicker(LinearLayout layout, boolean visible) {
        NumberPicker picker = new NumberPicker(context);
        // Blocks focus on the picker's text field, so values are chosen by scrolling rather than
        // typing.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setVisibility(visible ? View.VISIBLE : View.GONE);
        layout.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /**
     * The value shown by the pickers; hidden columns count as their lowest value.
     */
    private Calendar current() {
        // clear() zeroes seconds and milliseconds. Day 1 is set first so getActualMaximum sees the
        // chosen month; day 31 in April then becomes 30 instead of rolling into May.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1,
                showTime ? hourPicker.getValue() : 0, showTime ? minutePicker.getValue() : 0);
        c.set(Calendar.DAY_OF_MONTH, showDay ? Math.min(dayPicker.getValue(), c.getActualMaximum(Calendar.DAY_OF_MONTH)) : 1);
        return c;
    }

    /**
     * Limits each column to what the bounds allow for the columns before it.
     */
    private void updateRanges(Calendar c) {
        // atMin and atMax stay true only while every column so far equals that bound, so a column
        // is limited only when all columns before it sit on the bound. Example with min 2020-03-15
        // 08:30: on 2020-03-15, hour 8 gives minute 30..59 and hour 9 gives 0..59.
        boolean atMin = c.get(Calendar.YEAR) == minDate.get(Calendar.YEAR);
        boolean atMax = c.get(Calendar.YEAR) == maxDate.get(Calendar.YEAR);
        setRange(monthPicker, atMin ? minDate.get(Calendar.MONTH) + 1 : 1, atMax ? maxDate.get(Calendar.MONTH) + 1 : 12);

        atMin = atMin && monthPicker.getValue() == minDate.get(Calendar.MONTH) + 1;
        atMax = atMax && monthPicker.getValue() == maxDate.get(Calendar.MONTH) + 1;
        Calendar month = Calendar.getInstance();
        month.clear();
        // Built from the columns after the month clamp, so February 2024 gives a day limit of 29.
        month.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        setRange(dayPicker, atMin ? minDate.get(Calendar.DAY_OF_MONTH) : 1,
                atMax ? maxDate.get(Calendar.DAY_OF_MONTH) : month.getActualMaximum(Calendar.DAY_OF_MONTH));

        atMin = atMin && dayPicker.getValue() == minDate.get(Calendar.DAY_OF_MONTH);
        atMax = atMax && dayPicker.getValue() == maxDate.get(Calendar.DAY_OF_MONTH);
        setRange(hourPicker, atMin ? minDate.get(Calendar.HOUR_OF_DAY) : 0, atMax ? maxDate.get(Calendar.HOUR_OF_DAY) : 23);

        atMin = atMin && hourPicker.getValue() == minDate.get(Calendar.HOUR_OF_DAY);
        atMax = atMax && hourPicker.getValue() == maxDate.get(Calendar.HOUR_OF_DAY);
        setRange(minutePicker, atMin ? minDate.get(Calendar.MINUTE) : 0, atMax ? maxDate.get(Calendar.MINUTE) : 59);
    }

    /**
     * NumberPicker clamps its value to the new range.
     */
    private void setRange(NumberPicker picker, int min, int max) {
        // The minimum drops to 0 before the new maximum is set, so no step leaves the minimum
        // above the maximum, e.g. going from 15..31 to 1..10.
        int value = picker.getValue();
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setMinValue(min);
        // The old value is clamped into the new range, so 31 becomes 30 for a 1..30 range.
        picker.setValue(Math.max(min, Math.min(max, value)));
        picker.setWrapSelectorWheel(cyclic);
    }

    /**
     * Returns the fallback for unparseable or null text. SimpleDateFormat is lenient by default,
     * so an out-of-range field such as month 13 rolls over instead of failing.
     */
    private static Date parse(String text, String format, Date fallback) {
        try {
            return new SimpleDateFormat(format, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            return fallback;
        } catch (NullPointerException e) {
            return fallback;
        }
    }
}
