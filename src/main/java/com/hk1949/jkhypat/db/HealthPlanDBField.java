/*
 * Names for plan.db and its plan reminder table, which HealthPlanDBHelper uses to build the schema
 * and HealthPlanDBManager uses to read and write rows. The hour and minute columns together hold
 * the reminder's time of day.
 */
package com.hk1949.jkhypat.db;

public class HealthPlanDBField {
	public static final String DB_NAME="plan.db";
	public static final String PLAN_TABLE_NAME = "PLAN_TABLE";
	private static final String PLAN = "plan";
	public static final String PERSON_ID = "PERSON_ID";//就诊人IdNo Integer;
	public static final String PLAN_ID = "PLAN_ID";//计划Id;
	public static final String PLAN_NAME = "PLAN_NAME";//计划名称;
	public static final String PLAN_HOUR = "PLAN_HOUR";// 提示时间的小时;
	public static final String PLAN_MINUS = "PLAN_MINUS";//提示时间的分钟
	public static final String PLAN_REMIND_CONTENT = "PLAN_CONTENT";//计划内容;
	public static final String PLAN_REMIND_STATUS = "PLAN_STATUS";//计划状态;
}
