/*
 * Names for remind.db and its two tables. The reminder table has person, id, time, content, cycle
 * and status columns, and the alarm table has id, measure id, time, type and enable columns. Only
 * names are defined here.
 */
package com.hk1949.jkhypat.db;

public class MeasureRemindDBField {
	public static final String DB_NAME = "remind.db";
	private static final String REMIND = "remind";
	public static final String REMIND_TABLE_NAME = "REMIND_TABLE";
	public static final String REMIND_PERSONID = "REMIND_PERSONID";
	public static final String REMIND_ID = "REMIND_ID";
	public static final String REMIND_NAME = "REMIND_NAME";
	public static final String REMIND_HOUR = "REMIND_HOUR";
	public static final String REMIND_MINUS = "REMIND_MINUS";
	/**
	 * Some constant names differ from their values: REMIND_REMIND_CONTENT is the column
	 * REMIND_CONTENT, and REMIND_REMIND_STATUS is REMIND_STATUS.
	 */
	public static final String REMIND_REMIND_CONTENT = "REMIND_CONTENT";
	public static final String REMIND_TIME = "REMIND_TIME";
	public static final String REMIND_CYCLE = "REMIND_CYCLE";
	public static final String REMIND_REMIND_STATUS = "REMIND_STATUS";

	/**
	 * The alarm table's actual name is the string ALARM_TABLE_NAME itself.
	 */
	public static final String ALARM_TABLE_NAME = "ALARM_TABLE_NAME";
	public static final String ALARM_ID = "ALARM_ID";
	public static final String ALARM_MEASURE_ID = "ALARM_MEASURE_ID";
	public static final String ALARM_TIME = "ALARM_TIME";
	public static final String ALARM_TYPE = "ALARM_TYPE";
	public static final String ALARM_ENABLE = "ALARM_ENABLE";
}
