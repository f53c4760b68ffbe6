/*
 * Pairs a day's timestamp with that day's meal group and turns the timestamp into a Chinese
 * weekday label.
 */
package com.hk1949.jkhypat.bean;

import java.io.Serializable;
import java.util.Calendar;

public class NutritionDate implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Holds epoch milliseconds, as getWeekDay passes it to Calendar.setTimeInMillis.
	 */
	private long date;
	
	/**
	 * Starts as an empty group, so getGroup returns null only after setGroup(null).
	 */
	private NutritionDietGroupBean group = new NutritionDietGroupBean();

	public NutritionDietGroupBean getGroup() {
		return group;
	}

	public void setGroup(NutritionDietGroupBean group) {
		this.group = group;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}
	
	/**
	 * Reads DAY_OF_WEEK in the default time zone, where 1 is Sunday and 7 is Saturday, and maps it
	 * to a label. For example, date 0 falls on a Thursday in both UTC and UTC+8, giving 5 and so
	 * "周四".
	 */
	public String getWeekDay(){
	 	String strWeek = "";
	 	Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(getDate());
	    // The first day of the week affects only week-numbering fields; the DAY_OF_WEEK values the
	    // switch tests still run from 1 for Sunday.
	    cal.setFirstDayOfWeek(Calendar.MONDAY);//设置一周的第一天
	 	int wDay = cal.get(Calendar.DAY_OF_WEEK);
	 	switch(wDay){

	 	case 1:
	 		strWeek="周日";
	 		break;
	 		case 2:
	 			strWeek="周一";
	 		break;
	 		case 3:
	 			strWeek="周二";
	 		break;
	 		case 4:
	 			strWeek="周三";
	 		break;
	 		case 5:
	 			strWeek="周四";
	 		break;
	 		case 6:
	 			strWeek="周五";
	 		break;
	 		case 7:
	 			strWeek="周六";
	 		break;
	 	}
	 	return strWeek;
	 	}
	
}
