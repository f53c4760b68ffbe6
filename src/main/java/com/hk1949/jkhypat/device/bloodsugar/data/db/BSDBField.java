/*
 * Names the database file, the single blood-sugar table and its columns as string constants. The
 * helper uses them to build the schema, and the manager extends this class to use them
 * unqualified.
 */
package com.hk1949.jkhypat.device.bloodsugar.data.db;

public class BSDBField {

    //个人血糖数据
    public static final String PERSON_ID = "PERSON_ID";//个人ID

    public static final String DB_NAME = "bsdevice.db";

    public static final String BS_TABLE = "BS_TABLE";
    /**
     * Holds -1 when a record has no server id.
     */
    public static final String BS_ID = "BS_ID";
    public static final String BS_UUID = "BS_UUID";
    public static final String BS_MEASURE_CONDITION = "BS_MEASURE_CONDITION";
    public static final String BS_BLOOD_GLUCOSE = "BS_BLOOD_GLUCOSE";
    public static final String BS_SPORT_AMOUNT = "BS_SPORT_AMOUNT";
    public static final String BS_MEDICINE_USED = "BS_MEDICINE_USED";
    public static final String BS_INSULINE_USED = "BS_INSULINE_USED";
    public static final String BS_FOOD_EAT = "BS_FOOD_EAT";
    public static final String BS_CALORIES = "BS_CALORIES";
    public static final String BS_SYMPTOM = "BS_SYMPTOM";
    public static final String BS_EXCEPTION_SIGN = "BS_EXCEPTION_SIGN";
    public static final String BS_MEASURE_DATETIME = "BS_MEASURE_DATETIME";
    public static final String BS_MODIFY_TIME = "BS_MODIFY_TIME";
    /**
     * Rows with 0 are what queryAllNotSyncData returns; rows with 1 feed getLastModifiedSyncData.
     */
    public static final String BS_SYNC = "BS_SYNC";
    public static final String BS_DELETE_FLAG = "BS_DELETE_FLAG";
}
