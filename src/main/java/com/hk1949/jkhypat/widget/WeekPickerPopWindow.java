package com.hk1949.jkhypat.widget;

import android.content.Context;

/**
 * Pop-up window picking a year, month and week of that month (as Calendar.WEEK_OF_MONTH counts
 * them), starting on the week of the "yyyyMMdd" date given.
 */
public class WeekPickerPopWindow extends DatePickerPopWindow3 {

    public WeekPickerPopWindow(Context context, String startTime) {
        super(context, startTime, DateWheels.MODE_WEEK);
    }

    public int getCurrentYear() {
        return wheels.getYear();
    }

    /** 1 to 12. */
    public int getCurrentMonth() {
        return wheels.getMonth();
    }

    /** From 1. */
    public int getCurrentWeek() {
        return wheels.getDay();
    }

    public interface Callback extends DatePickerPopWindow3.Callback {
    }
}
