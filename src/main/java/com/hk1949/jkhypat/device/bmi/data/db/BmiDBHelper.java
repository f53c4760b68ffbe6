/*
 * Creates the measurement table in its own database file and rebuilds it when the schema version
 * changes.
 */
package com.hk1949.jkhypat.device.bmi.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 与数据库创建相关的帮助类
 */

class BmiDBHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes the framework call onUpgrade on existing installs the next time
     * the database is opened.
     */
    private static final int DB_VERSION=4;
    private static final String SQL_CREATE_TABLE= "CREATE TABLE IF NOT EXISTS " +
            BmiDBField.TABLE_NAME + "(" +
            BmiDBField.ID + " INTEGER, " +
            BmiDBField.UUID + " VARCHAR, " +
            BmiDBField.BODYAGE + " NUMERIC, " +
            BmiDBField.PERSON_ID + " NUMERIC, " +
            BmiDBField.WEIGHT + " DOUBLE, " +
            BmiDBField.HEIGHT + " DOUBLE, " +
            BmiDBField.FATPRECENT + " DOUBLE, " +
            BmiDBField.MOISTUREPRECENTAGE + " DOUBLE, " +
            BmiDBField.MUSCLEWEIGHT + " DOUBLE, " +
            BmiDBField.BASICMETABOLISM + " DOUBLE, " +
            BmiDBField.SKELETONWEIGHT + " DOUBLE, " +
            BmiDBField.BMI + " VARCHAR, " +
            BmiDBField.BF_SYMPTOM + " VARCHAR, " +
            BmiDBField.DATE + " LONG, " +
            BmiDBField.BP_MODIFY_TIME + " NUMERIC, " +
            BmiDBField.BP_SYNC + " INTEGER, " +
            BmiDBField.BP_DELETE_FLAG + " NUMERIC" +
            ")";
    public static final String SQL_DROP_TABLE="DROP TABLE IF EXISTS "+ BmiDBField.TABLE_NAME;

    public BmiDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public  BmiDBHelper(Context context){
        // Opens the fixed database file at the current schema version with the default cursor
        // factory.
        this(context, BmiDBField.DB_NAME, null, DB_VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets the statement run without error when the table is already there.
        db.execSQL(SQL_CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops the table and recreates it empty, so every stored measurement is lost
        // whenever the version rises.
        db.execSQL(SQL_DROP_TABLE);
        db.execSQL(SQL_CREATE_TABLE);
    }
}
