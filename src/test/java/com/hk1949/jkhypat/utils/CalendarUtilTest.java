/*
 * Checks CalendarUtil's hour bands, day start and end, the seven-day span ending today, and the
 * same-day comparison.
 */
package com.hk1949.jkhypat.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

public class CalendarUtilTest {

    /**
     * Builds a time on 5 March 2024 at the given hour and minute, always 30 seconds in and with
     * zero milliseconds.
     */
    private static long at(int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.set(2024, Calendar.MARCH, 5, hour, minute, 30);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    @Test
    public void dayRangeFollowsTheHourBounds() {
        // The band switches at 8:00 from 4 to 1 and at 18:00 from 4 to 3; 11:59 is still in band
        // 1, and 17:59 falls back to 4.
        assertEquals(4, CalendarUtil.getDayRangeByTime(at(7, 59)));
        assertEquals(1, CalendarUtil.getDayRangeByTime(at(8, 0)));
        assertEquals(1, CalendarUtil.getDayRangeByTime(at(11, 59)));
        assertEquals(4, CalendarUtil.getDayRangeByTime(at(17, 59)));
        assertEquals(3, CalendarUtil.getDayRangeByTime(at(18, 0)));
    }

    @Test
    public void dayBoundsAndTheRecentWeek() {
        long begin = CalendarUtil.getBeginOfDayInMills(at(15, 20));
        long end = CalendarUtil.getEndOfDayInMills(at(15, 20));
        // at(0, 0) carries 30 seconds, so taking away 30 000 ms gives exactly midnight.
        assertEquals(at(0, 0) - 30 * 1000, begin);
        // The day ends on its last millisecond, 24 h after the start minus 1 ms.
        assertEquals(begin + 24L * 3600 * 1000 - 1, end);

        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(CalendarUtil.getWeekStartTime());
        // Six days after the week start is today, so the span covers today and the six days before
        // it.
        start.add(Calendar.DATE, 6);
        assertTrue(CalendarUtil.isSameDay(start, Calendar.getInstance()));
        assertEquals(CalendarUtil.getEndOfDayInMills(System.currentTimeMillis()), CalendarUtil.getWeekEndTime());

        Calendar other = Calendar.getInstance();
        other.add(Calendar.YEAR, -1);
        assertFalse(CalendarUtil.isSameDay(other, Calendar.getInstance()));
    }
}
