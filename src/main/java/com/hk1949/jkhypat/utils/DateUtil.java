/*
 * Converts between date strings, epoch milliseconds and Calendar fields using SimpleDateFormat
 * patterns, and turns weekday and month numbers into Chinese labels. The PATTERN_ constants are
 * the format strings that callers pass as inputPattern or outPattern. getElapseTimeString formats
 * its fallback labels through getFormatDate(long, String) with PATTERN_7, PATTERN_8 and PATTERN_3.
 * Each method builds its own SimpleDateFormat or Calendar in the default time zone and locale, so
 * calls share no state.
 */
package com.hk1949.jkhypat.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * PATTERN_3 holds the same pattern string, so the two constants can be used interchangeably.
     */
    public static final String PATTERN_DATE = "yyyy-MM-dd";
    public static final String PATTERN_TIME = "HH:mm:ss";
    public static final String PATTERN_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    /** 自定义格式 日期 中文 MM dd */
	public static final String PATTERN_1 = "MM月dd日 HH:mm";
    public static final String PATTERN_2 = "yyyy年MM月dd日";
    public static final String PATTERN_3 = "yyyy-MM-dd";
    public static final String PATTERN_4 = "yyyy/MM/dd";
    public static final String PATTERN_5 = "yyyyMMdd";
    public static final String PATTERN_6 = "yyyy.MM.dd";
    public static final String PATTERN_7 = "MM月dd日";
    /** 自定义格式 时间 仅时间不含日期 */
    public static final String PATTERN_8 = "HH:mm";
    public static final String PATTERN_9 = "yyyy-MM-dd HH:mm";
    public static final String PATTERN_10 = "dd日";

   /** 
	 * 获取指定日期是星期几 
	 */ 
    public static String getWeekDay(Date date){  
      String weekDay = "";  
      Calendar calendar = Calendar.getInstance();  
      calendar.setTime(date);  
      // Calendar numbers the days from Sunday as 1 to Saturday as 7, and each of these seven
      // values has a case below.
      int day = calendar.get(Calendar.DAY_OF_WEEK);  
      switch(day){  
	      case Calendar.SUNDAY:  
	    	  	weekDay = "星期天";  
	      		break;  
	      case Calendar.MONDAY:  
	    	  	weekDay = "星期一";  
	        		break;  
	      case Calendar.TUESDAY:  
	    	  	weekDay = "星期二";  
	        		break;  
	      case Calendar.WEDNESDAY:  
	    	  	weekDay = "星期三";  
	        	    break;  
	      case Calendar.THURSDAY:  
	    	  	weekDay = "星期四";  
	            break;  
	      case Calendar.FRIDAY:  
	    	  	weekDay = "星期五";  
	            break;  
	      case Calendar.SATURDAY:  
	    	  	weekDay = "星期六";  
	            break;  
	      default : break;
      }  
      return weekDay;  
    }
    
    /**
     * Expects a 1-based month from 1 to 12, and any other value returns an empty string. getMonth
     * returns the 0-based Calendar.MONTH, so add 1 to its result before passing it here.
     */
    public static String getChineseMonth(int month) {
    	String monthS = "";
    	switch(month){  
	      case 1:  
	      	monthS = "一月";  
	      	break;  
	      case 2:  
	      	monthS = "二月";  
	      	break;  
	      case 3:  
	      	monthS = "三月";  
			break;  
	      case 4:  
	      	monthS = "四月";  
	        break;  
	      case 5:  
	      	monthS = "五月";  
	      	break;  
	      case 6:  
	      	monthS = "六月";  
	        break;  
	      case 7:  
	      	monthS = "七月";  
	        break;  
	      case 8:  
	      	monthS = "八月";  
	        break;  
	      case 9:  
	      	monthS = "九月";  
	        break;  
	      case 10:  
	      	monthS = "十月";  
	        break;  
	      case 11:  
	      	monthS = "十一月";  
	        break;  
	      case 12:  
	      	monthS = "十二月";  
	        break;  
	      default : break;
      }  
    	return monthS;
    }
    
    /**
     * The empty check runs before the prefix is added, so an input outside 1 to 7 returns ""
     * rather than a bare "每".
     */
    public static String getWeekDay(int weekday) {
    	return TextUtils.isEmpty(getWeekDay2(weekday)) ? "" : "每" + getWeekDay2(weekday);
    } 
    /**
     * In this mapping Monday is 1 and Sunday is 7, which differs from Calendar.DAY_OF_WEEK. For
     * example, passing Calendar.MONDAY (2) gives 周二.
     */
    public static String getWeekDay2(int weekday) {  
        String weekDay = "";  
        switch(weekday){  
	      case 1:  
		    	  	weekDay = "周一";  
	      		 break;  
	      case 2:  
		    	  	weekDay = "周二";  
		        	 break;  
	      case 3:  
		    	  	weekDay = "周三";  
		        	 break;  
	      case 4:  
		    	  	weekDay = "周四";  
		        	 break;
	      case 5:  
		    	  	weekDay = "周五"; 
		        	 break;
	      case 6:  
		    	  	weekDay = "周六";  
		        	 break;
	      case 7:  
		    	  	weekDay = "周日";  
		        	 break;
		      default : break;
        }  
        return weekDay;  
    }
    
    
	/**
	 * Both the year and the day-of-year must match, in the default time zone. Comparing the
	 * day-of-year alone would also match the same date in different years.
	 */
	public static boolean isSameDate(Date d1, Date d2) {	//同一天
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal1.setTime(d1);
		cal2.setTime(d2);
		boolean isSameYear = cal1.get(Calendar.YEAR) == cal2
				.get(Calendar.YEAR);
		boolean isSameDay = cal1.get(Calendar.DAY_OF_YEAR) == cal2
				.get(Calendar.DAY_OF_YEAR);

		return isSameYear && isSameDay;
	}
    
	/**
	 * On a parse failure this prints the stack trace and returns "" instead of throwing. For
	 * example, input in PATTERN_DATE_TIME with outPattern PATTERN_8 keeps only the hour and
	 * minute.
	 */
	public static String getFormatDate(String dateTime, String InputPattern, String outPattern) {
    	Date date = null;
    	SimpleDateFormat allFormat = new SimpleDateFormat(InputPattern);
    	try {
    		date = allFormat.parse(dateTime);
    	} catch (ParseException e) {
    		e.printStackTrace();
    		return "";
    	}
    	SimpleDateFormat format = new SimpleDateFormat(outPattern);
    	return format.format(date);
    }
    
	/**
	 * Unlike getFormatDate, a parse failure here is rethrown as an unchecked
	 * IllegalArgumentException that wraps the ParseException.
	 */
	public static long getTimeInMills(String dateTime, String InputPattern) {
    	Date date = null;
    	SimpleDateFormat allFormat = new SimpleDateFormat(InputPattern);
    	try {
    		date = allFormat.parse(dateTime);
    	} catch (ParseException e) {
    		throw new IllegalArgumentException(e);
    	}
    	return date.getTime();
    }
    
    
	public static String getFormatDate(long timeInMills, String outPattern) {
    	SimpleDateFormat format = new SimpleDateFormat(outPattern);
    	return format.format(new Date(timeInMills));
    }
    
	/**
	 * Uses the same parse-or-throw step as getTimeInMills, then reads a single Calendar field in
	 * the default time zone.
	 */
	public static int getYear(String date, String inputPattern) {
    	Date d = null;
    	SimpleDateFormat allFormat = new SimpleDateFormat(inputPattern);
    	try {
    		d = allFormat.parse(date);
    	} catch (ParseException e) {
    		throw new IllegalArgumentException(e);
    	}
    	Calendar cal = Calendar.getInstance();
    	cal.setTime(d);
    	return cal.get(Calendar.YEAR);
    }
    
	/**
	 * Calendar.MONTH counts from 0, so January gives 0 and December gives 11.
	 */
	public static int getMonth(String date, String inputPattern) {
    	Date d = null;
    	SimpleDateFormat allFormat = new SimpleDateFormat(inputPattern);
    	try {
    		d = allFormat.parse(date);
    	} catch (ParseException e) {
    		throw new IllegalArgumentException(e);
    	}
    	Calendar cal = Calendar.getInstance();
    	cal.setTime(d);
    	return cal.get(Calendar.MONTH);
    }
    
	/**
	 * DAY_OF_MONTH is 1-based, so the result is in the range 1 to 31.
	 */
	public static int getDay(String date, String inputPattern) {
    	Date d = null;
    	SimpleDateFormat allFormat = new SimpleDateFormat(inputPattern);
    	try {
    		d = allFormat.parse(date);
    	} catch (ParseException e) {
    		throw new IllegalArgumentException(e);
    	}
    	Calendar cal = Calendar.getInstance();
    	cal.setTime(d);
    	return cal.get(Calendar.DAY_OF_MONTH);
    }
    
	/**
	 * Compares the calendar fields of the start time and the current time, not the elapsed
	 * milliseconds. A change of clock hour therefore matters even for a short gap: going from
	 * 10:59 to 11:00 gives h2 - h1 = 1 and m2 < m1, which produces 60 - 59 + 0 = 1 minute.
	 */
	public static String getElapseTimeString(long startDateTime) {
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(startDateTime);
		Calendar now = Calendar.getInstance();
		
		int m1 = cal.get(Calendar.MINUTE);
		int h1 = cal.get(Calendar.HOUR_OF_DAY);
		int d1 = cal.get(Calendar.DAY_OF_MONTH);
		int M1 = cal.get(Calendar.MONTH);
		int y1 = cal.get(Calendar.YEAR);
		
		int m2 = now.get(Calendar.MINUTE);
		int h2 = now.get(Calendar.HOUR_OF_DAY);
		int d2 = now.get(Calendar.DAY_OF_MONTH);
		int M2 = now.get(Calendar.MONTH);
		int y2 = now.get(Calendar.YEAR);
		
		String timeString = null;
		
		if (y2 == y1 && M2 == M1) {		//指定时间年份和现在年份相同，并且是同一个月
			if (d2 != d1) {	//不同天
				if (d2 - d1 == 1) {	//昨天
					timeString = "昨天";
				} else {
					// When the days are two or more apart within the same month, the label shows
					// month and day, as in PATTERN_7.
					timeString = getFormatDate(startDateTime, PATTERN_7);
				}
			} else {	//同一天
				if (h2 != h1) {	//不同小时
					if (h2-h1 == 1 && m2 < m1) {	//相差不足60分钟
						// Because + is left-associative, the int arithmetic runs before the string
						// concatenation. For example, a start of 10:50 with now at 11:10 gives 60
						// - 50 + 10 = 20 and the label "20分钟前".
						timeString = 60 - m1 + m2 + "分钟前";
					} else {
						if (h2-h1 <= 3) {	//不超过3小时
							timeString = (h2-h1) + "小时前";
						} else {
							// When the times are 4 or more hours apart on the same day, the label
							// is the start time alone. For example, a start of 06:00 with now at
							// 11:00 shows "06:00".
							timeString = getFormatDate(startDateTime, PATTERN_8);
						}
						
					}
					
				} else {
					if (m2 != m1) {		//不同分钟
						timeString = (m2-m1) + "分钟前";
					} else {
						timeString = "刚刚";
					}
				}
			}
		} else {	//不同月份或者不同年份
			// A different month or year falls back to the full date in yyyy-MM-dd form.
			timeString = getFormatDate(startDateTime, PATTERN_3);
		}
		return timeString;
	}
}
