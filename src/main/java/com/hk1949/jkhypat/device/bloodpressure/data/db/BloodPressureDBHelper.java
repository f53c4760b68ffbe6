/*
 * Creates and upgrades the SQLite file that holds the blood pressure table. The one-argument
 * constructor opens the fixed file name at DB_VERSION. SQLiteOpenHelper calls onCreate on a new
 * file and onUpgrade when the stored version is older. onUpgrade throws away every stored row.
 */
package com.hk1949.jkhypat.device.bloodpressure.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BloodPressureDBHelper extends SQLiteOpenHelper {

    /**
     * There is no primary key or unique constraint, so the same server id or uuid can appear in
     * several rows.
     */
    private static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " +
            BloodPressureDBField.TABLE_NAME + "(" +
            BloodPressureDBField.BP_ID + " INTEGER, " +
            BloodPressureDBField.BP_UUID + " VARCHAR, " +
            BloodPressureDBField.BP_PERSON_ID + " NUMERIC, " +
            BloodPressureDBField.BP_BPM + " NUMERIC, " +
            BloodPressureDBField.BP_DBP + " NUMERIC, " +
            BloodPressureDBField.BP_SBP + " NUMERIC, " +
            BloodPressureDBField.BP_DAY_RANGE + " NUMERIC, " +
            BloodPressureDBField.BP_MEDICINE_USED + " VARCHAR, " +
            BloodPressureDBField.BP_SYMPTOM + " VARCHAR, " +
            BloodPressureDBField.BP_EXCEPTION_SIGN + " INTEGER, " +
            BloodPressureDBField.BP_MEASURE_TIME + " NUMERIC, " +
            BloodPressureDBField.BP_CONDITION + " VARCHAR, " +
            BloodPressureDBField.BP_MODIFY_TIME + " NUMERIC, " +
            BloodPressureDBField.BP_SYNC + " INTEGER, " +
            BloodPressureDBField.BP_DELETE_FLAG + " NUMERIC)";
    private static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + BloodPressureDBField.TABLE_NAME;
    /**
     * Raising this number makes the next open run onUpgrade, which deletes every stored record,
     * including rows with BP_SYNC = 0.
     */
    private static final int DB_VERSION = 3;

    /**
     * Lets callers choose another file name, cursor factory or version.
     */
    public BloodPressureDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public BloodPressureDBHelper(Context context) {
        this(context, BloodPressureDBField.DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 升级时直接删表重建，旧数据不保留。
        db.execSQL(SQL_DROP_TABLE);
        // CREATE runs after DROP so that the table exists again with the current columns.
        db.execSQL(SQL_CREATE_TABLE);
    }
}
