/*
 * Creates the goal database file and its single blood-pressure goal table on first open. It
 * extends SQLiteOpenHelper.
 */
package com.hk1949.jkhypat.device.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GoalDBHelper extends SQLiteOpenHelper {
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on existing installs.
     */
    private static final int DB_VERSION = 1;
    private Context mContext;
    public GoalDBHelper(Context context, String name,
                       SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public GoalDBHelper(Context context) {
        this(context, GoalDBField.DB_NAME, null, DB_VERSION);
        this.mContext = context;
    }

    /**
     * Runs only when the database file does not yet exist. The goal id is generated by SQLite, and
     * the other columns are numeric.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //血压目标表
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + GoalDBField.BP_GOAL_TABLE
                + "("
                + GoalDBField.BP_GOAL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
                + ", "
                + GoalDBField.PERSON_ID + " NUMERIC"
                + ", "
                + GoalDBField.BP_GOAL_BPM + " NUMERIC"
                + ", "
                + GoalDBField.BP_GOAL_DBP + " NUMERIC"
                + ", "
                + GoalDBField.BP_GOAL_PEROID + " NUMERIC"
                + ", "
                + GoalDBField.BP_GOAL_SBP + " NUMERIC" +
                ")");


    }

    /**
     * Does nothing, so after a version bump, existing databases keep their old table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
