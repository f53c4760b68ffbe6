/*
 * Represents one weekday option for a reminder: a display name, a checked flag and a value marking
 * which day it is.
 */
package com.hk1949.jkhypat.bean;

import java.io.Serializable;

public class MeasureRemindWeekBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String weekName;
	/**
	 * This flag starts as true, so a new instance counts as selected until setChecked(false) is
	 * called.
	 */
	private boolean isChecked = true;
	// 用来标识星期几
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
