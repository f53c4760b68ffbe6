/*
 * Stores blood-pressure goals in a SQLite table, one row per person and period. It reads them back
 * as BPGoalBean objects. Callers can use the shared instance from getInstance() or build their
 * own; each manager opens its own writable connection through GoalDBHelper. Rows are found by
 * person and period, not by the generated goal id.
 */
package com.hk1949.jkhypat.device.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hk1949.jkhypat.base.BaseApplication;
import com.hk1949.jkhypat.utils.Logger;

public class BPGoalDBManager {

    private Context mContext;
    private SQLiteDatabase db;

    private static BPGoalDBManager instance;

    /**
     * Opens a writable database at once. Instances built directly do not replace the shared one.
     */
    public BPGoalDBManager(Context context) {
        mContext = context;
        GoalDBHelper mDBHelper = new GoalDBHelper(mContext);
        db = mDBHelper.getWritableDatabase();
    }

    /**
     * The shared instance is built on the application context. close() clears it, so the next call
     * reopens the database.
     */
    public static BPGoalDBManager getInstance() {
        if (instance == null) {
            instance = new BPGoalDBManager(BaseApplication.getInstance());
        }
        return instance;
    }

    private Cursor getCursor(String sql) {
        return db.rawQuery(sql, null);
    }

    public Cursor getCursor(String table, String[] columns, String selection,
                            String[] selectionArgs, String groupBy, String having,
                            String orderBy) {
        return db.query(table, columns, selection, selectionArgs, groupBy,
                having, orderBy);
    }

    public void closeDB() {
        db.close();
        db = null;
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void endTransaction() {
        // The transaction is always marked successful, so everything done since beginTransaction()
        // is committed. No call here rolls back.
        db.setTransactionSuccessful();
        db.endTransaction();
    }


    /**************************
     * 血压目标
     ********************************/
    public long insert(BPGoalBean bean) {
        ContentValues cv = new ContentValues();
        cv.put(GoalDBField.PERSON_ID, bean.personId);
        cv.put(GoalDBField.BP_GOAL_PEROID, bean.period);
        cv.put(GoalDBField.BP_GOAL_DBP, bean.desDBP);
        cv.put(GoalDBField.BP_GOAL_SBP, bean.desSBP);
        cv.put(GoalDBField.BP_GOAL_BPM, bean.desBPM);
        // This stays -1 if the insert throws. SQLiteDatabase.insert also returns -1 on failure, so
        // callers check one value for both cases.
        long returnID = -1;
        try {
            returnID = db.insert(GoalDBField.BP_GOAL_TABLE, null, cv);
        } catch (Exception e) {
        }
        return returnID;
    }

    /**
     * Returns null when no row matches. If several rows share the person and period, the first one
     * the cursor returns is used.
     */
    public BPGoalBean queryByPeriod(int period, int personId) {
        BPGoalBean bean = null;
        String sql = "SELECT * FROM "
                + GoalDBField.BP_GOAL_TABLE + " WHERE "
                + GoalDBField.BP_GOAL_PEROID + " = " + period
                + " AND " + GoalDBField.PERSON_ID + " = " + personId;
        Cursor c = getCursor(sql);
        if (c.moveToNext()) {
            bean = new BPGoalBean();
            // Person and period are copied from the arguments, since they equal the matched
            // columns.
            bean.personId = personId;
            bean.period = period;
            bean.goalId = c.getInt(c.getColumnIndex(GoalDBField.BP_GOAL_ID));
            bean.desBPM = c.getInt(c.getColumnIndex(GoalDBField.BP_GOAL_BPM));
            bean.desDBP = c.getInt(c.getColumnIndex(GoalDBField.BP_GOAL_DBP));
            bean.desSBP = c.getInt(c.getColumnIndex(GoalDBField.BP_GOAL_SBP));
        }
        c.close();
        return bean;
    }

    public void close() {
        closeDB();
        instance = null;
    }

    public void updateBean(BPGoalBean bean) {
        Logger.e("updateBean beanId " + bean.goalId + " person " + bean.personId + " period " + bean.period + " sbp " + bean.desSBP + " dbp " + bean.desDBP + " bpm " + bean.desBPM);
        ContentValues cv = new ContentValues();
        cv.put(GoalDBField.BP_GOAL_DBP, bean.desDBP);
        cv.put(GoalDBField.BP_GOAL_SBP, bean.desSBP);
        cv.put(GoalDBField.BP_GOAL_BPM, bean.desBPM);
        // Rows are matched by person and period, and goalId is ignored. Every row with that pair
        // is updated. If none exists, nothing is inserted and the log shows 0 rows.
        String whereClause = GoalDBField.PERSON_ID + "=? AND " +
                GoalDBField.BP_GOAL_PEROID + "=?";
        String[] whereArgs = {bean.personId + "", bean.period + ""};
        int rows = db.update(GoalDBField.BP_GOAL_TABLE, cv, whereClause, whereArgs);
        Logger.e("更新影响行数 " + rows);
    }
}
