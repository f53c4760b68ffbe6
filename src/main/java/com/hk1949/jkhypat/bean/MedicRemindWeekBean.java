/*
 * Marks one weekday for a reminder with a display name, an int value and a checked flag. The flag
 * starts true, so every day counts as selected until it is cleared.
 */
package com.hk1949.jkhypat.bean;

import java.io.Serializable;

/**
 * 用来标记周几
 */
public class MedicRemindWeekBean implements Serializable {

    private static final long serialVersionUID = 1L;
    private String weekName;
    private boolean isChecked = true;
    private int weekValue;

    public String getWeekName() {
        return weekName;
    }

    public void setWeekName(String weekName) {
        this.weekName = weekName;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Named setChecked after the boolean field isChecked, following the bean naming pattern for
     * booleans.
     */
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public int getWeekValue() {
        return weekValue;
    }

    public void setWeekValue(int weekValue) {
        this.weekValue = weekValue;
    }
}
