package com.hk1949.jkhypat.physicalexam.ui.dialog;

import android.content.Context;

/**
 * Date picker for the exam appointment day: the year, month and day wheels of MyDatePickerDialog.
 */
public class AppointDatePickerDialog extends MyDatePickerDialog {

    public AppointDatePickerDialog(Context context, int theme, String startTime) {
        super(context, theme, startTime);
    }

    /** A picked appointment day; getTime() is its midnight. */
    public static class DatePickBean extends MyDatePickerDialog.DatePickBean {
    }
}
