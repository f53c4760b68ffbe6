package com.hk1949.jkhypat.device.bloodsugar.data.model;

import java.io.Serializable;
import java.util.Calendar;

/**
 * One record read from the glucose meter, as BloodSugarDataParser decodes it: a two-digit year,
 * a 12-hour clock with an am/pm bit, the meal mode, the value (mg/dL) and the meter's unit flag.
 */
public class BloodSugarData implements Serializable {

    private static final long serialVersionUID = 1L;

    private int year;
    private int ampm;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int mode;
    private int value;
    private int unit;

    public void setYear(int year) {
        this.year = year;
    }

    public void setAmpm(int ampm) {
        this.ampm = ampm;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    /**
     * The measure time in milliseconds: year 2000 + year, hour on the 12-hour clock (12 counts as
     * 0) plus 12 when the pm bit is set.
     */
    public long getMeasureDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2000 + year, month - 1, day, hour % 12 + (ampm == 1 ? 12 : 0), minute, 0);
        return calendar.getTimeInMillis();
    }
}
