/*
 * Opens medicine.db at version 2 and defines its schema. It holds a medicine reminder table keyed
 * by an INTEGER PRIMARY KEY without AUTOINCREMENT, and an alarm table that links an alarm id to a
 * medicine id. Fresh installs get both tables from onCreate. Files still at version 1 go through
 * onUpgrade, which empties the medicine table, adds the unit column and creates the alarm table.
 */
package com.hk1949.jkhypat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 功能描述:用药提醒的DBHelper类，它继承自SQLiteOpenHelper
 */
public class MedicRemindDBHelper extends SQLiteOpenHelper {
    private Context mContext;//上下文对象
    /**
     * Any change to this number needs a matching branch in onUpgrade, which acts only on the step
     * from 1 to 2.
     */
    private static final int DB_VERSION = 2;//数据库版本

    /********************
     * 功能描述:创建一个MedicRemindDBHelper对象
     * 参数及返回值说明：
     *
     * @param: Context context 上下文对象
     * @param: String name   要操作的数据库名称
     * @param: CursorFactory factory  用在执行查询时，给查询返回一个自定义的游标，一般传入null
     * @param: int version   数据库的版本号。
     ********************/
    public MedicRemindDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /********************
     * 功能描述:创建一个MedicRemindDBHelper对象
     * 参数及返回值说明：
     *
     * @param: Context context 上下文对象
     ********************/
    public MedicRemindDBHelper(Context context) {
        this(context, MedicRemindDBField.DB_NAME, null, DB_VERSION);// 调用本类的带参构造方法
        mContext = context;
    }

    /********************
     * 功能描述:本方法由系统调用
     * 参数及返回值说明：
     *
     * @param: SQLiteDatabase db  要操作的数据库对象
     * @return:   无
     ********************/
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建MEDICINE_TABLE表
        db.execSQL("CREATE TABLE IF NOT EXISTS "+MedicRemindDBField.MEDICINE_TABLE_NAME+"("
                + MedicRemindDBField.MEDICINE_ID + " INTEGER PRIMARY KEY , "
                + MedicRemindDBField.MEDICINE_HOUR + " NUMERIC, "
                + MedicRemindDBField.MEDICINE_MINUS + " NUMERIC, "
                + MedicRemindDBField.MEDICINE_TIME + " VARCHAR, "
                + MedicRemindDBField.MEDICINE_NAME + " VARCHAR, "
                + MedicRemindDBField.MEDICINE_PERSONID + " NUMERIC, "
                + MedicRemindDBField.MEDICINE_CYCLE + " VARCHAR, "
                + MedicRemindDBField.MEDICINE_REMIND_CONTENT + " VARCHAR, "
                + MedicRemindDBField.MEDICINE_REMIND_STATUS + " NUMERIC, "
                + MedicRemindDBField.MEDICINE_NUMBER + " VARCHAR, "
                + MedicRemindDBField.MEDICINE_UNITE + " VARCHAR "
                + ")");

        //创建一个用来记录闹钟id的表
        db.execSQL("CREATE TABLE IF NOT EXISTS "+MedicRemindDBField.ALARM_TABLE_NAME+"("
                + MedicRemindDBField.ALARM_ID + " INTEGER PRIMARY KEY , "

                + MedicRemindDBField.ALARM_MEDIC_ID + " NUMERIC "
                + ")");
    }

    /********************
     * 功能描述:本方法由系统调用
     * 参数及返回值说明：
     *
     * @param: SQLiteDatabase db 要操作的数据库对象
     * @param: int oldVersion 升级之前的版本号
     * @param: int newVersion 升级之后的版本号
     * @return:   无
     ********************/
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the exact step from 1 to 2 is handled. Any other pair leaves the schema as it is,
        // while the stored version still advances.
        if (oldVersion == 1 && newVersion == 2) {
            // All existing medicine reminders are removed before the column is added, so the
            // upgraded table starts empty and no old row lacks a unit.
            db.execSQL("DELETE FROM "+MedicRemindDBField.MEDICINE_TABLE_NAME);

            // ALTER TABLE ADD appends the column at the end, which matches the column order
            // onCreate produces for new files.
            db.execSQL("ALTER TABLE "+MedicRemindDBField.MEDICINE_TABLE_NAME
                    +" ADD " + MedicRemindDBField.MEDICINE_UNITE + " VARCHAR");

            // IF NOT EXISTS makes this do nothing when a version 1 file already has the table.
            db.execSQL("CREATE TABLE IF NOT EXISTS "+MedicRemindDBField.ALARM_TABLE_NAME+"("
                    + MedicRemindDBField.ALARM_ID + " INTEGER PRIMARY KEY , "
                    + MedicRemindDBField.ALARM_MEDIC_ID + " NUMERIC "
                    + ")");
        }
    }
}
