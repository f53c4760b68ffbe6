package com.hk1949.jkhypat.widget;

import android.content.Context;

/**
 * Pop-up window picking a date (year, month, day) on wheels, starting on the "yyyyMMdd" date given.
 */
public class DatePickerPopWindow2 extends DatePickerPopWindow3 {

    public DatePickerPopWindow2(Context context, String startTime) {
        super(context, startTime, DateWheels.MODE_DAY);
    }

    @Override
    public DatePickBean getCurrentTime() {
        return wheels.fill(new DatePickBean());
    }

    public interface Callback extends DatePickerPopWindow3.Callback {
    }

    /** A picked date; getTime() is its midnight. */
    public static class DatePickBean extends DatePickerPopWindow3.DatePickBean {
    }
}
