package com.hk1949.jkhypat.utils;

import java.util.Calendar;

public class CalendarUtil {

    /** 00:00:00.000 of the day of timeInMills. */
    public static long getBeginOfDayInMills(long timeInMills) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMills);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /** 23:59:59.999 of the day of timeInMills. */
    public static long getEndOfDayInMills(long timeInMills) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMills);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        return cal.getTimeInMillis();
    }

    public static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** 最近一周: the start of the day six days ago, so that with today it makes seven days. */
    public static long getWeekStartTime() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.WEEK_OF_YEAR, -1);
        cal.add(Calendar.DATE, 1);
        return getBeginOfDayInMills(cal.getTimeInMillis());
    }

    /** 最近一周: the end of today. */
    public static long getWeekEndTime() {
        return getEndOfDayInMills(System.currentTimeMillis());
    }

    /**
     * The part of the day of a measurement, as the body-fat tabs count it: hours 8-11 give 1 (早上),
     * 18-23 give 3 (晚上), and every other hour gives 4 (其他).
     */
    public static int getDayRangeByTime(long timeInMills) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMills);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        if (hour >= 8 && hour < 12) {
            return 1;
        } else if (hour >= 18) {
            return 3;
        }
        return 4;
    }
}
