/*
 * Starts the date, week and month picker windows from yyyyMMdd or yyyyMMddHHmm text. It checks the
 * date they begin on, how the day wheel follows the month, the fallback to today, and the button
 * callbacks.
 */
package com.hk1949.jkhypat.widget;

import android.content.Context;
import android.view.View;

import com.fentero.datepicker.wheelview.WheelView;
import com.hk1949.jkhypat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

/**
 * The dates and times the picker windows start on and hand back.
 */
@RunWith(RobolectricTestRunner.class)
public class DatePickersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void dateTimePickerGivesBackTheTimeItStartedOn() {
        // The start text reads as yyyyMMddHHmm: 2024-03-05 14:30.
        DatePickerPopWindow3.DatePickBean bean = new DatePickerPopWindow3(context, "202403051430").getCurrentTime();
        Calendar expected = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds, so the two Dates can match exactly.
        expected.clear();
        expected.set(2024, Calendar.MARCH, 5, 14, 30);
        assertEquals(expected.getTime(), bean.getTime());
        // The date text keeps month and day without zero padding.
        assertEquals("2024年3月5日", bean.getDate());
    }

    @Test
    public void dayWheelFollowsTheLengthOfTheMonth() {
        // Starting on 31 January 2024 puts the day wheel at the month's last day.
        DatePickerPopWindow2 window = new DatePickerPopWindow2(context, "20240131");
        View view = window.getContentView();
        WheelView year = (WheelView) view.findViewById(R.id.wv_year);
        WheelView month = (WheelView) view.findViewById(R.id.wv_month);

        // Item 1 is February; 2024 is a leap year, so the 31st becomes the 29th and the packed
        // value is 20240229.
        month.setCurrentItem(1);
        DatePickerPopWindow2.DatePickBean leap = window.getCurrentTime();
        assertEquals(2024 * 10000 + 229, leap.year * 10000 + leap.month * 100 + leap.day);
        // One year item back lands on a year whose February has 28 days, so the day shrinks again.
        year.setCurrentItem(year.getCurrentItem() - 1);
        assertEquals(28, window.getCurrentTime().day);

        Calendar midnight = Calendar.getInstance();
        midnight.setTime(window.getCurrentTime().getTime());
        // A picked date carries no time of day: hour plus minute is 0.
        assertEquals(0, midnight.get(Calendar.HOUR_OF_DAY) + midnight.get(Calendar.MINUTE));
    }

    @Test
    public void unreadableStartTimeStartsToday() {
        Calendar today = Calendar.getInstance();
        // An empty start text can't be parsed, so the window starts on today's date, with the
        // month reported one-based.
        DatePickerPopWindow2.DatePickBean bean = new DatePickerPopWindow2(context, "").getCurrentTime();
        assertEquals(today.get(Calendar.YEAR), bean.year);
        assertEquals(today.get(Calendar.MONTH) + 1, bean.month);
        assertEquals(today.get(Calendar.DAY_OF_MONTH), bean.day);
    }

    @Test
    public void weekAndMonthPickersStartOnTheWeekAndMonthOfTheDate() {
        Calendar date = Calendar.getInstance();
        date.clear();
        // The expected week comes from Calendar's WEEK_OF_MONTH for the same date, so it follows
        // the default locale's first day of the week.
        date.set(2024, Calendar.MARCH, 31);
        WeekPickerPopWindow week = new WeekPickerPopWindow(context, "20240331");
        assertEquals(2024, week.getCurrentYear());
        assertEquals(3, week.getCurrentMonth());
        assertEquals(date.get(Calendar.WEEK_OF_MONTH), week.getCurrentWeek());

        // A December start checks that month 12 is reported one-based.
        MonthPickerPopWindow month = new MonthPickerPopWindow(context, "20241201");
        assertEquals(2024, month.getCurrentYear());
        assertEquals(12, month.getCurrentMonth());
    }

    @Test
    public void buttonsCallTheCallback() {
        final StringBuilder calls = new StringBuilder();
        DatePickerPopWindow2 window = new DatePickerPopWindow2(context, "20240101");
        window.setCallBack(new DatePickerPopWindow2.Callback() {
            @Override
            public void yes() {
                calls.append("yes ");
            }

            @Override
            public void cancel() {
                calls.append("cancel");
            }
        });
        // Yes is pressed before cancel, so the calls must show up in that order.
        window.getContentView().findViewById(R.id.btn_yes).performClick();
        window.getContentView().findViewById(R.id.btn_cancel).performClick();
        assertEquals("yes cancel", calls.toString());
    }
}
