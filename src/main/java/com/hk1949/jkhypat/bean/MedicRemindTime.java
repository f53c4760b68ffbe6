/*
 * Holds a reminder's hour and minute, each -1 until its setter runs; the setters store any int
 * without range checks.
 */
package com.hk1949.jkhypat.bean;

import java.io.Serializable;

/**
 * 提醒时间：一天中的时、分；-1 表示未设置。
 */
public class MedicRemindTime implements Serializable {
    private int hour = -1;
    private int mins = -1;

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMins() {
        return mins;
    }

    public void setMins(int mins) {
        this.mins = mins;
    }
}
