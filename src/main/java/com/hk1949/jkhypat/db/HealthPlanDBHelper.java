/*
 * Creates and migrates the plan reminder table in plan.db at schema version 2. A new install gets
 * the full table with PERSON_ID. An install still at version 1 loses all its plan rows and gains
 * the PERSON_ID column.
 */
package com.hk1949.jkhypat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hk1949.jkhypat.utils.Logger;

public class HealthPlanDBHelper extends SQLiteOpenHelper {

	private Context mContext;
	private static final int DB_VERSION = 2;
	
	public HealthPlanDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}
	
	public HealthPlanDBHelper(Context context) {
		this(context,HealthPlanDBField.DB_NAME, null, DB_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger.e("mars", "HealthPlanDBHelper onCreate ");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + HealthPlanDBField.PLAN_TABLE_NAME
				+ "(" 
				+ HealthPlanDBField.PLAN_ID 
				+ " INTEGER PRIMARY KEY, " 
				+ HealthPlanDBField.PERSON_ID
				+ " NUMERIC, "
				+ HealthPlanDBField.PLAN_HOUR
				+ " NUMERIC, "
				+ HealthPlanDBField.PLAN_MINUS
				+ " NUMERIC, "
				+ HealthPlanDBField.PLAN_REMIND_STATUS
				+ " NUMERIC, "
				+ HealthPlanDBField.PLAN_REMIND_CONTENT
				+ " VARCHAR)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the exact step from 1 to 2 is handled; any other version pair leaves the table as
		// it is.
		if(oldVersion == 1 && newVersion == 2)//数据库升级，先删除所有数据，
		{
			Logger.e("mars", "HealthPlanDBHelper onUpgrade db==null?" + (db==null));
			db.execSQL("DELETE FROM "
					+ HealthPlanDBField.PLAN_TABLE_NAME);
			// After the column is added, the table has the same columns as one made by onCreate,
			// but with PERSON_ID last; HealthPlanDBManager looks columns up by name, so the order
			// does not affect it.
			db.execSQL("ALTER TABLE " + HealthPlanDBField.PLAN_TABLE_NAME
					+ " ADD " + HealthPlanDBField.PERSON_ID + " NUMERIC");
			Logger.e("mars", "upgrade success");
		}
	}

}
