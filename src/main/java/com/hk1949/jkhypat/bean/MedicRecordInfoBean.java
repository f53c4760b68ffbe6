/*
 * Groups one day's records under its date. recordLists starts as an empty list, not null, and
 * getRecordLists returns that same list, so callers add to it directly.
 */
package com.hk1949.jkhypat.bean;

import java.util.ArrayList;

/**
 * 一天的用药记录：日期（年、月（Calendar 的 0..11）、日）与当天的记录。
 */
public class MedicRecordInfoBean {
    public int year;
    public int month;
    public int day;
    private ArrayList<MedicRecordBean> recordLists = new ArrayList<MedicRecordBean>();

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public ArrayList<MedicRecordBean> getRecordLists() {
        return recordLists;
    }
}
