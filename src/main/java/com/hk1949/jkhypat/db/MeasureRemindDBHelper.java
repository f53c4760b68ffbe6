package com.hk1949.jkhypat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 测量提醒的DBHelper类，它继承自SQLiteOpenHelper
 */
public class MeasureRemindDBHelper extends SQLiteOpenHelper {
    private Context mContext;//上下文对象
    /**
     * onCreate runs only when remind.db does not exist yet. Raising this number on an existing
     * install calls onUpgrade instead, so any schema change for old files has to be written there.
     */
    private static final int DB_VERSION = 1;//数据库版本

    /********************
     * 功能描述:创建一个MeasureRemindDBHelper对象
     * 参数及返回值说明：
     *
     *@param:Context context 上下文对象
     *@param:String name   要操作的数据库名称
     *@param:CursorFactory factory  用在执行查询时，给查询返回一个自定义的游标，一般传入null
     *@param:int version   数据库的版本号。
     ********************/
    public MeasureRemindDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /********************
     * 功能描述:创建一个MeasureRemindDBHelper对象
     * 参数及返回值说明：
     *
     *@param:Context context 上下文对象
     ********************/
    public MeasureRemindDBHelper(Context context) {
        // The file name must stay the same as the one MeasureRemindDBManager.copyDB looks up, or
        // the copy finds no database.
        this(context, "remind.db", null, DB_VERSION);// 调用本类的带参构造方法
        // Java requires this(...) to be the first statement, so the context is stored only after
        // the helper has been built.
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
        // 创建REMIND_TABLE表,它的字段如下
        // REMIND_ID 整形 主键 自加
        // REMIND_HOUR 整形
        // REMIND_MINUS 整形
        // REMIND_TIME 字符串
        // REMIND_NAME 字符串
        // REMIND_PERSONID 整形
        // REMIND_CYCLE 字符串
        // REMIND_CONTENT 字符串
        // REMIND_STATUS  整形
        db.execSQL("CREATE TABLE IF NOT EXISTS REMIND_TABLE("
                + "REMIND_ID INTEGER PRIMARY KEY AUTOINCREMENT, REMIND_HOUR NUMERIC,"
                + " REMIND_MINUS NUMERIC," + " REMIND_TIME VARCHAR," + " REMIND_NAME VARCHAR,"
                + " REMIND_PERSONID NUMERIC," + " REMIND_CYCLE VARCHAR,"
                + " REMIND_CONTENT VARCHAR, REMIND_STATUS NUMERIC)");

        //创建一个用来记录闹钟id的表
        db.execSQL("CREATE TABLE IF NOT EXISTS ALARM_TABLE_NAME("
                + "ALARM_ID INTEGER PRIMARY KEY , "
                + "ALARM_ENABLE NUMERIC , "
                + "ALARM_TIME VARCHAR , "
                + "ALARM_TYPE NUMERIC , "
                + "ALARM_MEASURE_ID NUMERIC )");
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


    }
}
