/*
 * Stores PlanRemindBean reminders in plan.db, turning each bean into a row and back. The database
 * is opened writable through HealthPlanDBHelper, so any schema creation or upgrade happens when a
 * manager is constructed. A shared instance comes from getInstance and is dropped by close, after
 * which getInstance opens a new one. beginTransaction and endTransaction must be called in pairs
 * around a batch of writes.
 */
package com.hk1949.jkhypat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hk1949.jkhypat.bean.PlanRemindBean;
import com.hk1949.jkhypat.utils.FileUtil;
import com.hk1949.jkhypat.utils.Logger;

import java.io.File;
import java.util.ArrayList;

public class HealthPlanDBManager {
	private SQLiteDatabase db;
	private Context mContext;
	private static HealthPlanDBManager instance;

	/**
	 * Built on the first call only; the context given then is kept, and contexts passed on later
	 * calls are ignored.
	 */
	public static HealthPlanDBManager getInstance(Context context) {
		if (instance == null) {
			instance = new HealthPlanDBManager(context);
		}
		return instance;
	}
	
	public HealthPlanDBManager(Context context) {
		this.mContext = context;
		HealthPlanDBHelper mDBHelper = new HealthPlanDBHelper(mContext);
		db = mDBHelper.getWritableDatabase();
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

	/**
	 * Leaves db null, so any later call on this manager throws NullPointerException; close also
	 * clears the shared instance.
	 */
	public void closeDB() {
		db.close();
		db = null;
	}
	
	public void beginTransaction() {
		db.beginTransaction();
	}
	
	/**
	 * Always marks the transaction successful, so every write since the matching beginTransaction
	 * is committed; nothing here rolls back.
	 */
	public void endTransaction() {

    	db.setTransactionSuccessful();
    	db.endTransaction();
	}

	/**
	 * Returns the new row id, or -1 when the insert fails, for example when a row with the same
	 * PLAN_ID already exists, since that column is the primary key.
	 */
	public long insert(PlanRemindBean plan) {
		ContentValues cv = new ContentValues();
		cv.put(HealthPlanDBField.PLAN_ID, plan.getPlanIdNo());
		cv.put(HealthPlanDBField.PLAN_HOUR, plan.getHour());
		cv.put(HealthPlanDBField.PLAN_MINUS, plan.getMinus());
		cv.put(HealthPlanDBField.PERSON_ID, plan.personId);
		cv.put(HealthPlanDBField.PLAN_REMIND_CONTENT, plan.getRemindText());
		cv.put(HealthPlanDBField.PLAN_REMIND_STATUS, plan.getRemindState());
		long returnID = -1;
		try {
			returnID = db.insert(HealthPlanDBField.PLAN_TABLE_NAME, null, cv);
		} catch (Exception e) {
			returnID = -1;
		}
		return returnID;
	}
	
	/**
	 * Despite the variable name, returns the number of rows changed: 1 when a plan with that
	 * PLAN_ID exists, 0 when none does, and -1 if the update throws.
	 */
	public long update(PlanRemindBean plan) {
		ContentValues cv = new ContentValues();
		cv.put(HealthPlanDBField.PLAN_ID, plan.getPlanIdNo());
		cv.put(HealthPlanDBField.PLAN_HOUR, plan.getHour());
		cv.put(HealthPlanDBField.PLAN_MINUS, plan.getMinus());
		cv.put(HealthPlanDBField.PERSON_ID, plan.personId);
		cv.put(HealthPlanDBField.PLAN_REMIND_CONTENT, plan.getRemindText());
		cv.put(HealthPlanDBField.PLAN_REMIND_STATUS, plan.getRemindState());
		long returnID = -1;
		try {
			String whereClause = HealthPlanDBField.PLAN_ID + "=?";
			String[] whereArgs = { String.valueOf(plan.getPlanIdNo()) };
			returnID = db.update(HealthPlanDBField.PLAN_TABLE_NAME, cv, whereClause,
					whereArgs);
		} catch (Exception e) {
			returnID = -1;
		}
		return returnID;
	}

	// 删除
	public void delete(int idNo) {
		String whereClause = HealthPlanDBField.PLAN_ID + "=?";
		String[] whereArgs = { String.valueOf(idNo) };
		db.delete(HealthPlanDBField.PLAN_TABLE_NAME, whereClause, whereArgs);
	}

	// 根据idNo查询
	public PlanRemindBean queryPlanId(int planIdNo) {
		PlanRemindBean plan = null;

		String sql = "SELECT * FROM " + HealthPlanDBField.PLAN_TABLE_NAME  + " where " + HealthPlanDBField.PLAN_ID + " = " + (planIdNo);

		Cursor c = getCursor(sql);
		if (c.moveToNext()) {
			plan = new PlanRemindBean();
			plan.setPlanIdNo(planIdNo);
			plan.setPersonId(c.getInt(c
					.getColumnIndex(HealthPlanDBField.PERSON_ID)));
			plan.setRemindText(c.getString(c
					.getColumnIndex(HealthPlanDBField.PLAN_REMIND_CONTENT)));
			plan.setHour(c.getInt(c
					.getColumnIndex(HealthPlanDBField.PLAN_HOUR)));
			plan.setMinus(c.getInt(c
					.getColumnIndex(HealthPlanDBField.PLAN_MINUS)));
			plan.setRemindState(c.getInt(c
					.getColumnIndex(HealthPlanDBField.PLAN_REMIND_STATUS)));
		}
		c.close();
		return plan;
	}

	/**
	 * Returns an empty list, never null, when the table is empty; with no ORDER BY, the rows come
	 * in whatever order SQLite returns them.
	 */
	public ArrayList<PlanRemindBean> queryAll() {
		ArrayList<PlanRemindBean> result = new ArrayList<PlanRemindBean>();
		PlanRemindBean plan = null;
		Cursor c = getCursor("SELECT * FROM " + HealthPlanDBField.PLAN_TABLE_NAME);
		while (c.moveToNext()) {
			plan = new PlanRemindBean();
			plan.setPersonId(c.getInt(c
					.getColumnIndex(HealthPlanDBField.PERSON_ID)));
			plan.setPlanIdNo(c.getInt(c
					.getColumnIndex(HealthPlanDBField.PLAN_ID)));
			plan.setRemindText(c.getString(c
					.getColumnIndex(HealthPlanDBField.PLAN_REMIND_CONTENT)));
			plan.setHour(c.getInt(c
					.getColumnIndex(HealthPlanDBField.PLAN_HOUR)));
			plan.setMinus(c.getInt(c
					.getColumnIndex(HealthPlanDBField.PLAN_MINUS)));
			plan.setRemindState(c.getInt(c
					.getColumnIndex(HealthPlanDBField.PLAN_REMIND_STATUS)));
			result.add(plan);
		}
		c.close();
		return result;
	}

	// 删除表
	public void deleteTable(String tableName) {
		// Deletes every row of the named table but keeps the table itself.
		db.delete(tableName, null, null);
	}

	public void close() {
		closeDB();
		instance = null;
	}

	/**
	 * Copies the database file as it is on disk to dbSavePath; if the file does not exist, it only
	 * logs and copies nothing.
	 */
	public void copyDB(String dbSavePath) {
		File dbFile = mContext.getDatabasePath(HealthPlanDBField.DB_NAME);
		if (dbFile.exists()) {
			Logger.e("数据库路径 " + dbFile.getAbsolutePath());
			FileUtil.copy(dbFile.getAbsolutePath(), dbSavePath);
		} else {
			Logger.e("数据库不存在 ");
		}
	}

}
