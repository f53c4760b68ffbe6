/*
 * Builds a CalendarView with plain TextView cells and a listener that records each event as text.
 * It then checks the cell count, what label and day clicks report, and that turning the month is
 * reported.
 */
package com.hk1949.jkhypat.widget;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The booking calendar: week labels, then the days of the month from the right weekday; clicks
 * and month turns reach the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarViewTest {

    @Test
    public void daysStartUnderTheirWeekdayAndClicksReportThem() {
        final List<String> events = new ArrayList<>();
        CalendarView calendarView = new CalendarView(RuntimeEnvironment.getApplication());
        calendarView.setCalendarAdapter(new CalendarView.CalendarAdapter() {
            @Override
            public View getWeekLabelView(int dayOfWeek) {
                return new TextView(RuntimeEnvironment.getApplication());
            }

            @Override
            public View getDayView(Calendar day) {
                return new TextView(RuntimeEnvironment.getApplication());
            }
        });
        calendarView.setOnCalendarEventListener(new CalendarView.OnCalendarEventListener() {
            @Override
            public void onWeekLabelClick(int dayOfWeek) {
                events.add("week " + dayOfWeek);
            }

            @Override
            public void onDayClick(Calendar clickedDay) {
                events.add("day " + clickedDay.get(Calendar.MONTH) + "/" + clickedDay.get(Calendar.DAY_OF_MONTH));
            }

            @Override
            public void onMonthSelected(Calendar selectedMonth) {
                events.add("month " + selectedMonth.get(Calendar.MONTH));
            }
        });
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Blank cells come before the 1st; a month starting on Wednesday (DAY_OF_WEEK 4) gives 4 -
        // 1 = 3 blanks.
        int blanks = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        CalendarView.CalendarAdapter adapter = (CalendarView.CalendarAdapter) calendarView.getAdapter();
        // The grid holds seven week labels, the blanks and every day of the month: for a 31-day
        // month starting Wednesday, 7 + 3 + 31 = 41.
        assertEquals(7 + blanks + first.getActualMaximum(Calendar.DAY_OF_MONTH), adapter.getCount());

        // Position 1 is the second label, expected to report Calendar.MONDAY, so the labels run
        // from Sunday.
        calendarView.onItemClick(calendarView, null, 1, 1);
        // Position 7 + blanks is the first day cell, the 1st of the shown month.
        calendarView.onItemClick(calendarView, null, 7 + blanks, 7 + blanks);
        calendarView.nextMonth();
        first.add(Calendar.MONTH, 1);
        // After the turn, first holds the new month; (month + 11) % 12 is the month clicked
        // before. For a new month of January (0) this gives December (11).
        assertEquals("[week " + Calendar.MONDAY + ", day " + (first.get(Calendar.MONTH) + 11) % 12 + "/1, month "
                + first.get(Calendar.MONTH) + "]", events.toString());
    }
}
