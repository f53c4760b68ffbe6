package com.hk1949.jkhypat.widget;

import android.content.Context;
import android.view.View;

import com.fentero.datepicker.wheelview.OnWheelChangedListener;
import com.fentero.datepicker.wheelview.WheelView;
import com.fentero.datepicker.wheelview.adapter.NumericWheelAdapter;
import com.hk1949.jkhypat.R;

import java.util.Calendar;

/**
 * The year, month, day (or week of the month), hour and minute wheels of the date pickers
 * (layout popup_date_picker). Years run from 100 years before this year to 100 years after; the
 * day wheel follows the length of the chosen month, and the week wheel its number of weeks.
 */
public class DateWheels implements OnWheelChangedListener {

    /** Year, month and day. */
    public static final int MODE_DAY = 0;
    /** Year, month, day, hour and minute. */
    public static final int MODE_DAY_TIME = 1;
    /** Year and month. */
    public static final int MODE_MONTH = 2;
    /** Year, month and week of the month. */
    public static final int MODE_WEEK = 3;

    static final int YEARS_BEFORE = 100;
    static final int YEARS_AFTER = 100;

    private final Context context;
    private final int mode;
    private final int firstYear;
    private final WheelView yearView, monthView, dayView, hourView, minuteView;

    /**
     * @param startTime "yyyyMMdd" or "yyyyMMddHHmm": the date the wheels start on; today when it
     *                  can't be read.
     */
    public DateWheels(View root, String startTime, int mode) {
        this.context = root.getContext();
        this.mode = mode;
        yearView = (WheelView) root.findViewById(R.id.wv_year);
        monthView = (WheelView) root.findViewById(R.id.wv_month);
        dayView = (WheelView) root.findViewById(R.id.wv_day);
        hourView = (WheelView) root.findViewById(R.id.wv_hour);
        minuteView = (WheelView) root.findViewById(R.id.wv_minute);

        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        firstYear = thisYear - YEARS_BEFORE;
        yearView.setViewAdapter(adapter(firstYear, thisYear + YEARS_AFTER, "年"));
        monthView.setViewAdapter(adapter(1, 12, "月"));
        monthView.setCyclic(true);
        hourView.setViewAdapter(adapter(0, 23, "时"));
        hourView.setCyclic(true);
        minuteView.setViewAdapter(adapter(0, 59, "分"));
        minuteView.setCyclic(true);
        if (mode != MODE_DAY_TIME) {
            hourView.setVisibility(View.GONE);
            minuteView.setVisibility(View.GONE);
        }
        if (mode == MODE_MONTH) {
            dayView.setVisibility(View.GONE);
        }

        Calendar start = parse(startTime);
        yearView.setCurrentItem(start.get(Calendar.YEAR) - firstYear);
        monthView.setCurrentItem(start.get(Calendar.MONTH));
        refreshDays();
        dayView.setCurrentItem((mode == MODE_WEEK ? start.get(Calendar.WEEK_OF_MONTH) : start.get(Calendar.DAY_OF_MONTH)) - 1);
        hourView.setCurrentItem(start.get(Calendar.HOUR_OF_DAY));
        minuteView.setCurrentItem(start.get(Calendar.MINUTE));
        yearView.addChangingListener(this);
        monthView.addChangingListener(this);
    }

    private NumericWheelAdapter adapter(int min, int max, String label) {
        NumericWheelAdapter adapter = new NumericWheelAdapter(context, min, max, 1, "%02d");
        adapter.setLabel(label);
        return adapter;
    }

    static Calendar parse(String time) {
        Calendar cal = Calendar.getInstance();
        try {
            int year = Integer.parseInt(time.substring(0, 4));
            int month = Integer.parseInt(time.substring(4, 6));
            int day = Integer.parseInt(time.substring(6, 8));
            cal.set(year, month - 1, day);
            if (time.length() >= 12) {
                cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(8, 10)));
                cal.set(Calendar.MINUTE, Integer.parseInt(time.substring(10, 12)));
            }
        } catch (RuntimeException e) {
            return Calendar.getInstance();
        }
        return cal;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        refreshDays();
    }

    /** Gives the day (or week) wheel the days (or weeks) of the chosen month, keeping the pick inside. */
    private void refreshDays() {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(getYear(), getMonth() - 1, 1);
        int count = cal.getActualMaximum(mode == MODE_WEEK ? Calendar.WEEK_OF_MONTH : Calendar.DAY_OF_MONTH);
        dayView.setViewAdapter(adapter(1, count, mode == MODE_WEEK ? "周" : "日"));
        if (dayView.getCurrentItem() >= count) {
            dayView.setCurrentItem(count - 1);
        }
    }

    /** The zero-based index of the year wheel. */
    public int getYearIndex() {
        return yearView.getCurrentItem();
    }

    public int getYear() {
        return firstYear + yearView.getCurrentItem();
    }

    /** 1 to 12. */
    public int getMonth() {
        return monthView.getCurrentItem() + 1;
    }

    /** Day of the month from 1, or in week mode the week of the month from 1. */
    public int getDay() {
        return dayView.getCurrentItem() + 1;
    }

    public int getHour() {
        return mode == MODE_DAY_TIME ? hourView.getCurrentItem() : 0;
    }

    public int getMinute() {
        return mode == MODE_DAY_TIME ? minuteView.getCurrentItem() : 0;
    }

    /** Writes the picked date (and time) into bean. */
    public <T extends DatePickerPopWindow3.DatePickBean> T fill(T bean) {
        bean.year = getYear();
        bean.month = getMonth();
        bean.day = getDay();
        bean.hour = getHour();
        bean.minute = getMinute();
        return bean;
    }
}
