/*
 * Holds the names of medicine.db, its two tables and their columns. MedicRemindDBHelper joins
 * these into its CREATE and ALTER statements, so renaming a constant changes only the columns of
 * newly created databases.
 */
package com.hk1949.jkhypat.db;

public class MedicRemindDBField {
    public static final String DB_NAME = "medicine.db";
    public static final String MEDICINE_TABLE_NAME = "MEDICINE_TABLE";
    /**
     * Same table name as the alarm table in remind.db, but it lives in a separate database file,
     * so the two never collide.
     */
    public static final String ALARM_TABLE_NAME = "ALARM_TABLE_NAME";


    private static final String MEDICINE = "medicine";
    public static final String MEDICINE_ID = "MEDICINE_ID";                    //药物提醒ID
    public static final String MEDICINE_HOUR = "MEDICINE_HOUR";                //小时时间
    public static final String MEDICINE_MINUS = "MEDICINE_MINUS";              //分钟时间
    public static final String MEDICINE_TIME = "MEDICINE_TIME";                //提醒时间
    public static final String MEDICINE_NAME = "MEDICINE_NAME";                //药物名称
    public static final String MEDICINE_NUMBER = "MEDICINE_NUMBER";                //药物数量
    public static final String MEDICINE_UNITE = "MEDICINE_UNITE";                //药物单位
    /**
     * The constant name and the column string differ: the actual column is MEDICINE_STATUS.
     */
    public static final String MEDICINE_REMIND_STATUS = "MEDICINE_STATUS";       //药物提醒状态
    public static final String MEDICINE_REMIND_CONTENT = "MEDICINE_CONTENT";            //药物提醒内容
    public static final String MEDICINE_CYCLE = "MEDICINE_CYCLE";              //药物提醒天数
    public static final String MEDICINE_PERSONID = "MEDICINE_PERSONID";        //药物人员ID

    //alarm表
    public static final String ALARM_ID = "ALARM_ID";                    //闹钟ID
    public static final String ALARM_MEDIC_ID = "ALARM_MEDIC_ID";                    //闹钟对应的药物ID

}
