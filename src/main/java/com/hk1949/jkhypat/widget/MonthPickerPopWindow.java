package com.hk1949.jkhypat.widget;

import android.content.Context;

/**
 * Pop-up window picking a year and month, starting on the month of the "yyyyMMdd" date given.
 */
public class MonthPickerPopWindow extends DatePickerPopWindow3 {

    public MonthPickerPopWindow(Context context, String startTime) {
        super(context, startTime, DateWheels.MODE_MONTH);
    }

    public int getCurrentYear() {
        return wheels.getYear();
    }

    /** 1 to 12. */
    public int getCurrentMonth() {
        return wheels.getMonth();
    }

    public interface Callback extends DatePickerPopWindow3.Callback {
    }
}
