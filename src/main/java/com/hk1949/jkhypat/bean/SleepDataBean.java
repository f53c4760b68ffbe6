package com.hk1949.jkhypat.bean;

import java.util.Calendar;
import java.util.Date;

/**
 * One 3-minute point read from the sleep wristband: its time stamp, the record type (1 = sleep
 * point) and the movement count of the slot. getSleepType grades the count: no movement is deep
 * sleep (0), a little movement light sleep (1), more movement activity (2).
 */
public class SleepDataBean {

    /**
     * Movement counts up to this value are light sleep; above it the slot counts as activity.
     */
    private static final int LIGHT_SLEEP_MAX_VALUE = 20;

    private int year;
    private int month;
    private int day;
    private int hour;
    private int min;
    private int type;
    private int value;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getSleepType() {
        if (value == 0) {
            return 0;
        } else if (value <= LIGHT_SLEEP_MAX_VALUE) {
            return 1;
        }
        return 2;
    }

    public Date getTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, min, 0);
        return calendar.getTime();
    }
}
