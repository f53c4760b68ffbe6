/*
 * Builds the picker without showing it, records each listener report beside the date that
 * getCurrentTime reads back, then clicks cancel and then confirm.
 */
package com.hk1949.jkhypat.physicalexam.ui.dialog;

import com.hk1949.jkhypat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The birth-date picker: it starts on the date given ("yyyyMMdd", or a longer "yyyyMMddHHmm") and
 * confirming reports the wheels, whose date getCurrentTime() gives.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDatePickerDialogTest {

    @Test
    public void confirmReportsThePickedDate() {
        final List<String> results = new ArrayList<>();
        final MyDatePickerDialog dialog = new MyDatePickerDialog(RuntimeEnvironment.getApplication(),
                R.style.dialog_warn, "198002290930");
        dialog.setOnDataChangedListener(new MyDatePickerDialog.OnDataChangedListener() {
            @Override
            public void onDataChanged(int yearIndex, int monthIndex, int dayIndex) {
                MyDatePickerDialog.DatePickBean bean = dialog.getCurrentTime();
                // The key "monthIndex,dayIndex year-month-day" checks the zero-based wheel
                // positions and the date in one string.
                results.add(monthIndex + "," + dayIndex + " " + bean.year + "-" + bean.month + "-" + bean.day);
            }
        });
        dialog.findViewById(R.id.btn_cancel).performClick();
        dialog.findViewById(R.id.btn_yes).performClick();
        // Cancel reports nothing. Confirm gives indices 1 and 28, which are February and the 29th,
        // a valid date because 1980 is a leap year.
        assertEquals("[1,28 1980-2-29]", results.toString());
        // The 0930 time part of the start value does not reach the bean, whose hour stays at 0.
        assertEquals(0, dialog.getCurrentTime().hour);
    }
}
