/*
 * Wraps one writable SQLite database that holds a medicine reminder table and an alarm table,
 * mapping MedicRemindBean and AlarmBean objects to and from rows. getInstance shares one instance,
 * whose constructor opens the database once. Every insert, delete, query and update then runs on
 * that same handle, and batch writes wrap the single-row insert in beginTransaction and
 * endTransaction. close shuts the handle and clears the shared instance, so the next getInstance
 * opens a fresh one.
 */
package com.hk1949.jkhypat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hk1949.jkhypat.bean.AlarmBean;
import com.hk1949.jkhypat.bean.MedicRemindBean;
import com.hk1949.jkhypat.utils.FileUtil;
import com.hk1949.jkhypat.utils.Logger;

import java.io.File;
import java.util.ArrayList;

public class MedicRemindDBManager {
	private static MedicRemindDBManager instance;
	private Context mContext; 
	private SQLiteDatabase db;
	
	/**
	 * Only the context from the first call after creation (or after close) is kept; later calls
	 * ignore their argument.
	 */
	public static MedicRemindDBManager getInstance(Context context) {
		if(null == instance) {
			instance = new MedicRemindDBManager(context);
		}
		return instance;
	}

	public MedicRemindDBManager(Context context) {
		this.mContext = context;
		MedicRemindDBHelper mDBHelper = new MedicRemindDBHelper(mContext);
		// The database is opened or created here, so construction does disk work and the handle
		// stays open until closeDB.
		db = mDBHelper.getWritableDatabase();
	}

	//根据传入的SQL语句进行查询操作,返回Cursor
	private Cursor getCursor(String sql) {
		return db.rawQuery(sql, null);
	}

	public Cursor getCursor(String table, String[] columns, String selection,String[] selectionArgs, String groupBy, String having,String orderBy) {
		return db.query(table, columns, selection, selectionArgs, groupBy, having,orderBy);
	}
	
	//关闭数据库
	public void closeDB() {
		db.close();
		// After this the handle is null, so the other methods need a new instance; close arranges
		// that by also clearing the singleton.
		db = null;
	}

	//事务处理,用于批处理数据
	public void beginTransaction() {
		db.beginTransaction();
	}

	public void endTransaction() {
		// Marks the transaction successful unconditionally, so whatever ran since beginTransaction
		// is committed when endTransaction runs.
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public long insert(MedicRemindBean medic) {
		// 创建一个ContentValeus对象cv，类似于一个Map
		ContentValues cv = new ContentValues();

		cv.put("MEDICINE_ID", medic.getMedicIdNo());
		cv.put("MEDICINE_NAME", medic.getMedicName());
		cv.put("MEDICINE_NUMBER", medic.getMedicNum());
		cv.put("MEDICINE_HOUR", medic.getHour());
		cv.put("MEDICINE_MINUS", medic.getMinus());
		cv.put("MEDICINE_TIME", medic.getRemindTime());
		cv.put("MEDICINE_CYCLE", medic.getMedicCycle());
		cv.put("MEDICINE_CONTENT", medic.getRemindText());
		cv.put("MEDICINE_STATUS", medic.getRemindState());
		cv.put("MEDICINE_PERSONID", medic.getPersonId());
		cv.put("MEDICINE_UNITE", medic.getMedicUnite());

		// -1 is returned when the insert fails, whether through SQLiteDatabase.insert's own error
		// result or a swallowed exception; otherwise the value is the new row ID.
		long returnID = -1;
		// 调用insert方法，将数据插入数据库
		try {
			returnID = db.insert("MEDICINE_TABLE", null, cv);
		} catch (Exception e) {
		}
		return returnID;
	}

	public long insert(AlarmBean alarm) {
		// 创建一个ContentValeus对象cv，类似于一个Map
		ContentValues cv = new ContentValues();

		cv.put("ALARM_ID", alarm.getAlarmId());
		cv.put("ALARM_MEDIC_ID", alarm.getAlarmMedicId());

		long returnID = -1;
		// 调用insert方法，将数据插入数据库
		try {
			returnID = db.insert("ALARM_TABLE_NAME", null, cv);
		} catch (Exception e) {

		}
		return returnID;
	}

	//批处理操作
	public void batchInsert(ArrayList<MedicRemindBean> beans) {
		//开始事务处理
		beginTransaction();
		for (MedicRemindBean bean : beans) {
			// insert swallows its own failures, so a bad row is skipped and the others are still
			// committed by endTransaction.
			insert(bean);
		}
		//结束事务处理
		endTransaction();
	}

	/**
	 * Removes every MEDICINE_TABLE row whose MEDICINE_ID matches, passed as a bound argument; no
	 * matching rows is not an error.
	 */
	public void delete(int medicId) {
		//数据删除的条件字句
		String whereClause = "MEDICINE_ID=?";
		//删除条件参数
		String[] whereArgs = {String.valueOf(medicId)};
		//执行删除
		db.delete("MEDICINE_TABLE", whereClause, whereArgs);
	}

	public void deleteAlarm(int alarmId) {
		//数据删除的条件字句
		String whereClause = "ALARM_ID=?";
		//删除条件参数
		String[] whereArgs = {String.valueOf(alarmId)};
		//执行删除
		db.delete("ALARM_TABLE_NAME", whereClause, whereArgs);
	}

	public MedicRemindBean queryMedicId(int medicIdNo){
		// The int is concatenated into the SQL. Only the first matching row is read, and null is
		// returned when none matches, so an ID with no row gives null.
		Cursor c = getCursor("SELECT * FROM MEDICINE_TABLE" +
				" where MEDICINE_ID = " + medicIdNo);
		MedicRemindBean medic = null;
		if (c.moveToNext()) {
			medic = new MedicRemindBean();
			// The ID comes from the argument rather than the cursor, since the WHERE clause makes
			// them equal.
			medic.setMedicIdNo(medicIdNo);
			medic.setMedicName(c.getString(c.getColumnIndex("MEDICINE_NAME")));
			medic.setMedicNum(c.getString(c.getColumnIndex("MEDICINE_NUMBER")));
			medic.setHour(c.getInt(c.getColumnIndex("MEDICINE_HOUR")));
			medic.setMinus(c.getInt(c.getColumnIndex("MEDICINE_MINUS")));
			medic.setRemindTime(c.getString(c.getColumnIndex("MEDICINE_TIME")));
			medic.setMedicCycle(c.getString(c.getColumnIndex("MEDICINE_CYCLE")));
			medic.setRemindText(c.getString(c.getColumnIndex("MEDICINE_CONTENT")));
			medic.setRemindState(c.getInt(c.getColumnIndex("MEDICINE_STATUS")));

			medic.setPersonId(c.getInt(c.getColumnIndex("MEDICINE_PERSONID")));
			medic.setMedicUnite(c.getString(c.getColumnIndex("MEDICINE_UNITE")));
		}
		c.close();
		return medic;
	}

	public AlarmBean queryAlarmId(int alarmId) {
		Cursor c = getCursor("SELECT * FROM ALARM_TABLE_NAME" +
			" where ALARM_ID = " + alarmId);
		AlarmBean alarm = null;
		if (c.moveToNext()) {
			alarm = new AlarmBean();
			alarm.setAlarmId(alarmId);
			alarm.setAlarmMedicId(c.getInt(c.getColumnIndex("ALARM_MEDIC_ID")));
		}
		c.close();
		return alarm;
	}

	//修改操作
	public void updateMedic(String remindTime, int medicIdNo) {
        // The new time is a bound parameter while the ID is concatenated; an ID with no row
        // updates nothing.
        String command = "UPDATE MEDICINE_TABLE SET " +
                "MEDICINE_TIME = ?" +
				" WHERE MEDICINE_ID = " + medicIdNo;
        db.execSQL(command, new Object[]{remindTime});
	}

	//查询全部,结果集为ArrayList格式
	public ArrayList<MedicRemindBean> queryAll(){
		ArrayList<MedicRemindBean> medics = new ArrayList<MedicRemindBean>();
		// Reads every row in table order; an empty table gives an empty list, never null.
		Cursor c = getCursor("SELECT * FROM MEDICINE_TABLE");
		while (c.moveToNext()) {
			MedicRemindBean medic = new MedicRemindBean();
			medic.setMedicIdNo(c.getInt(c.getColumnIndex("MEDICINE_ID")));
			medic.setRemindText(c.getString(c.getColumnIndex("MEDICINE_CONTENT")));
			medic.setHour(c.getInt(c.getColumnIndex("MEDICINE_HOUR")));
			medic.setMinus(c.getInt(c.getColumnIndex("MEDICINE_MINUS")));
			medic.setRemindTime(c.getString(c.getColumnIndex("MEDICINE_TIME")));
			medic.setMedicName(c.getString(c.getColumnIndex("MEDICINE_NAME")));
			medic.setMedicNum(c.getString(c.getColumnIndex("MEDICINE_NUMBER")));
			medic.setMedicCycle(c.getString(c.getColumnIndex("MEDICINE_CYCLE")));
			medic.setRemindState(c.getInt(c.getColumnIndex("MEDICINE_STATUS")));

			medic.setPersonId(c.getInt(c.getColumnIndex("MEDICINE_PERSONID")));
			medic.setMedicUnite(c.getString(c.getColumnIndex("MEDICINE_UNITE")));
			medics.add(medic);
		}
		c.close();
		return medics;
	}

	//查询全部,结果集为ArrayList格式
	public ArrayList<AlarmBean> queryAllAlarm(){
		ArrayList<AlarmBean> alarms = new ArrayList<AlarmBean>();
		Cursor c = getCursor("SELECT * FROM ALARM_TABLE_NAME");
		while (c.moveToNext()) {
			AlarmBean alarm = new AlarmBean();
			alarm.setAlarmId(c.getInt(c.getColumnIndex("ALARM_ID")));
			alarm.setAlarmMedicId(c.getInt(c.getColumnIndex("ALARM_MEDIC_ID")));
			alarms.add(alarm);
		}
		c.close();
		return alarms;
	}

	//删除表数据
	public void deleteTable(String tableName) {
		// Passing null as the where clause deletes every row but leaves the table itself in place.
		db.delete(tableName,null,null);
	}
	
	//关闭数据库并清空单例
	public void close() {
		closeDB();
		instance = null;	
	}

	/**
	 * db文件拷贝出来
	 * @param path  目标
	 */
	public void copyDB(String path) {
		// Looks up the file by name in the app's database directory; if it is absent, nothing is
		// copied and only a log line is written.
		File dbFile = mContext.getDatabasePath("medicine.db");
		if (dbFile.exists()) {
			Logger.e("数据库路径 "+dbFile.getAbsolutePath());
			FileUtil.copy(dbFile.getAbsolutePath(), path);
		} else {
			Logger.e("数据库不存在 ");
		}
	}
}
