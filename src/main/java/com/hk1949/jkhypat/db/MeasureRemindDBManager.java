/*
 * Wraps one writable SQLite connection to remind.db, opened through MeasureRemindDBHelper in the
 * constructor, and offers row-level operations on two tables: REMIND_TABLE, which holds
 * measurement reminders, and ALARM_TABLE_NAME, which holds alarm records. Each write turns a bean
 * into ContentValues or an SQL statement. Each read walks a cursor, copies the columns into new
 * beans and closes the cursor before returning. The shared instance comes from getInstance, and
 * close() closes the connection and drops that instance so the next getInstance call reopens the
 * database. batchInsert groups its inserts between beginTransaction and endTransaction on the same
 * connection.
 */
package com.hk1949.jkhypat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hk1949.jkhypat.base.BaseApplication;
import com.hk1949.jkhypat.bean.MeasureAlarmBean;
import com.hk1949.jkhypat.bean.MeasureRemindBean;
import com.hk1949.jkhypat.utils.FileUtil;
import com.hk1949.jkhypat.utils.Logger;

import java.io.File;
import java.util.ArrayList;

/**
 * 测量提醒的DBManager
 *
 */
public class MeasureRemindDBManager {
    /**
     * Built lazily by getInstance with the application context, and reset to null by close().
     */
    private static MeasureRemindDBManager instance;

    /**
     * Creates the instance on the first call, or on the first call after close(), and returns the
     * same one after that. The constructor opens the database, so the first call does disk work.
     */
    public static MeasureRemindDBManager getInstance() {
        if (instance == null) {
            instance = new MeasureRemindDBManager(BaseApplication.getInstance());
        }
        return instance;
    }

    /**
     * The single connection every method uses. It is null after closeDB, so no method on this
     * object can run after that.
     */
    private SQLiteDatabase db;//要操作的数据库对象
    private Context mContext;//上下文对象

    /********************
     * 功能描述:获取一个MeasureRemindDBManager对象
     * 参数及返回值说明：
     *
     *@param:Context context 上下文对象
     ********************/
    public MeasureRemindDBManager(Context context) {
        this.mContext = context;
        // 打开数据库
        MeasureRemindDBHelper mDBHelper = new MeasureRemindDBHelper(mContext);
        // getWritableDatabase creates remind.db and its two tables through the helper's onCreate
        // when the file does not exist yet.
        db = mDBHelper.getWritableDatabase();
    }

    // 封装游标
    private Cursor getCursor(String sql) {

        // The caller owns the returned cursor and must close it. Each query method in this class
        // closes it before returning.
        return db.rawQuery(sql, null);
    }

    // 封装游标
    public Cursor getCursor(String table, String[] columns,
                            String selection, String[] selectionArgs, String groupBy,
                            String having, String orderBy){

        // Passes straight through to SQLiteDatabase.query. The caller must close the cursor it
        // gets back.
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    // 关闭数据库连接
    public void closeDB() {
        // Closes the connection but leaves the singleton pointing at this object. close() also
        // clears the singleton.
        db.close();
        db = null;
    }

    // 启用事务
    public void beginTransaction() {
        db.beginTransaction();
    }

    // 标记事务成功并结束事务
    public void endTransaction() {
        // Marks success unconditionally, so every statement that succeeded since beginTransaction
        // is committed. No path here rolls back.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /********************
     * 功能描述:在Remind表中增加数据
     * 参数及返回值说明：
     *
     *@param:MeasureRemindBean remind 要插入数据库的对象
     *@return:long returnID 返回插入后的id,若插入异常则返回-1
     ********************/
    public long insert(MeasureRemindBean remind) {
        // REMIND_ID is not put into the values, so SQLite's AUTOINCREMENT assigns it. The returned
        // row ID equals the new REMIND_ID, for example 1 for the first row ever inserted.
        long returnID;
        // 获取要添加的数据
        ContentValues cv = new ContentValues();// 实例化一个内容值对象
        // 封转内容值对象
        cv.put("REMIND_NAME", remind.getRemindName());// 存入名称
        cv.put("REMIND_HOUR", remind.getHour());// 存入时
        cv.put("REMIND_MINUS", remind.getMinus());// 存入分
        cv.put("REMIND_TIME", remind.getRemindTime());// 存入时间
        cv.put("REMIND_CYCLE", remind.getRemindCycle());// 存入周期
        cv.put("REMIND_CONTENT", remind.getRemindText());// 存入文本内容
        cv.put("REMIND_STATUS", remind.getRemindState());// 存入状态
        cv.put("REMIND_PERSONID", remind.getPersonId());// 存入人员ID
        // Stays -1 if insert throws. SQLiteDatabase.insert also returns -1 by itself when an
        // insert fails, such as on a constraint conflict.
        returnID = -1;
        try {
            // 插入数据,并返回插入后数据的id
            returnID = db.insert("REMIND_TABLE", null, cv);
        } catch (Exception e) {
            // 发生异常后将返回ID(初始化为-1)返回
        }

        return returnID;// 返回id
    }

    /********************
     * 功能描述:在ALARM表中增加数据
     * 参数及返回值说明：
     *
     * @param:MeasureAlarmBean alarm 要插入数据库的对象
     * @return:long returnID 返回插入后的id,若插入异常则返回-1
     ********************/
    public long insert(MeasureAlarmBean alarm) {
        // ALARM_ID comes from the bean, not from SQLite. Because it is the INTEGER PRIMARY KEY,
        // inserting an id that already exists fails and returns -1, while a successful insert
        // returns that same id.
        long returnID;
        // 获取要添加的数据
        ContentValues cv = new ContentValues();// 实例化一个内容值对象
        // 封转内容值对象
        cv.put("ALARM_ID", alarm.getAlarmId());// 存入主键id
        cv.put("ALARM_TYPE", alarm.getType());// 存入闹钟类型
        cv.put("ALARM_ENABLE", alarm.getAlarmEnable());// 存入是否使能
        cv.put("ALARM_TIME", alarm.getAlarmTimeStr());// 存入时间
        cv.put("ALARM_MEASURE_ID", alarm.getAlarmMeasureId());// 存入测量id
        returnID = -1;
        try {
            // 插入数据,并返回插入后数据的id
            returnID = db.insert("ALARM_TABLE_NAME", null, cv);
        } catch (Exception e) {
            // 发生异常后将返回ID(初始化为-1)返回
        }

        return returnID;// 返回id
    }

    /********************
     * 功能描述:在Remind表中批量增加数据
     * 参数及返回值说明：
     *
     * @param:ArrayList<MeasureRemindBean> list 要插入数据库的对象集合
     ********************/
    public void batchInsert(ArrayList<MeasureRemindBean> list) {
        // One transaction wraps all the inserts. Each insert swallows its own exception, so a
        // failing element is skipped and the loop continues. An empty list begins and commits an
        // empty transaction.
        this.beginTransaction();
        for (MeasureRemindBean remind : list) {
            this.insert(remind);
        }
        this.endTransaction();
    }

    /********************
     * 功能描述:在Remind表中删除id为remindId的数据
     * 参数及返回值说明：
     *
     * @param:int remindId 要删除数据的id
     ********************/
    public void delete(int remindId) {
        String whereClause = "REMIND_ID=?";
        String[] whereArgs = { String.valueOf(remindId) };
        // Deletes by primary key, so at most one row is removed. An unknown id matches nothing and
        // is not an error.
        db.delete("REMIND_TABLE", whereClause, whereArgs);
    }

    /********************
     * 功能描述:在alarm表中删除id为alarmId的数据
     * 参数及返回值说明：
     *
     * @param:int alarmId 要删除数据的id
     ********************/
    public void deleteAlarmId(int alarmId) {
        String whereClause = "ALARM_ID=?";
        String[] whereArgs = { String.valueOf(alarmId) };
        // Removes only the ALARM_TABLE_NAME row and leaves REMIND_TABLE untouched.
        db.delete("ALARM_TABLE_NAME", whereClause, whereArgs);
    }

    /********************
     * 功能描述:查询数据库中的数据，按Id
     * 参数及返回值说明：
     *
     * @param:int remindIdNo 要查询的提醒id
     * @return:MeasureRemindBean measure  生成的对象，不存在时为null
     ********************/
    public MeasureRemindBean queryRemindId(int remindIdNo) {
        MeasureRemindBean measure = null;
        // The int id is appended directly into the SQL text. REMIND_ID is the primary key, so at
        // most one row comes back and a single moveToNext is enough.
        Cursor c = getCursor("SELECT * FROM REMIND_TABLE where REMIND_ID = " + remindIdNo);
        if (c.moveToNext()) {
            measure = new MeasureRemindBean();
            // The id is taken from the argument, not read from the cursor. The two are equal
            // because the WHERE clause matched on it.
            measure.setRemindIdNo(remindIdNo);// 存入id号
            measure.setRemindName(c.getString(c.getColumnIndex("REMIND_NAME")));      //存入名称
            measure.setHour(c.getInt(c.getColumnIndex("REMIND_HOUR")));//存入时
            measure.setMinus(c.getInt(c.getColumnIndex("REMIND_MINUS")));//存入分
            measure.setRemindTime(c.getString(c.getColumnIndex("REMIND_TIME")));//存入时间
            measure.setRemindCycle(c.getString(c.getColumnIndex("REMIND_CYCLE")));//天数
            measure.setRemindText(c.getString(c.getColumnIndex("REMIND_CONTENT")));//txt文本
            measure.setRemindState(c.getInt(c.getColumnIndex("REMIND_STATUS")));//txt状态
            measure.setPersonId(c.getInt(c.getColumnIndex("REMIND_PERSONID")));//txt人员
        }
        c.close();
        return measure;
    }

    /********************
     * 功能描述:查询数据库中的数据，按Id
     * 参数及返回值说明：
     *
     * @param:int alarmId 要查询的闹钟id
     * @return:MeasureAlarmBean alarm  生成的对象，不存在时为null
     ********************/
    public MeasureAlarmBean queryAlarmId(int alarmId) {
        MeasureAlarmBean alarm = null;
        Cursor c = getCursor("SELECT * FROM ALARM_TABLE_NAME where ALARM_ID = " + alarmId);
        if (c.moveToNext()) {
            alarm = new MeasureAlarmBean();
            // Works like queryRemindId: the argument is reused as the id, and the method returns
            // null when no row matches.
            alarm.setAlarmId(alarmId);// 存入id号
            alarm.setType(c.getInt(c.getColumnIndex("ALARM_TYPE")));//存入类型
            alarm.setAlarmTimeStr(c.getString(c.getColumnIndex("ALARM_TIME")));//存入时间
            alarm.setAlarmEnable(c.getInt(c.getColumnIndex("ALARM_ENABLE")));//存入是否使能
            alarm.setAlarmMeasureId(c.getInt(c.getColumnIndex("ALARM_MEASURE_ID")));//存入测量ID
        }
        c.close();
        return alarm;
    }
    /********************
     * 功能描述:更新ALARM_TABLE_NAME对象中某一字段的值，
     * 参数及返回值说明：
     *
     * @return:   无
     ********************/
    public void updateMeasureAlarmEnable(MeasureAlarmBean alamBean) {
        // Writes only ALARM_ENABLE and ignores the bean's other fields. If no row has that
        // ALARM_ID, nothing changes.
        String s1 = "UPDATE ALARM_TABLE_NAME SET ALARM_ENABLE = " +alamBean.getAlarmEnable() + " WHERE ALARM_ID = "
                + alamBean.getAlarmId();
        db.execSQL(s1);
    }

    /********************
     * 功能描述:更新REMIND_TABLE对象中某一字段的值，
     * 参数及返回值说明：
     *
     * @return:   无
     ********************/
    public void updateMeasureRemind(String remindTime,int  remindId) {
        String s1 = "UPDATE REMIND_TABLE SET REMIND_TIME = ? WHERE REMIND_ID = "
                + remindId;
        // remindTime is bound as an argument, so quotes in it need no escaping. Only REMIND_TIME
        // changes; REMIND_HOUR and REMIND_MINUS keep their old values.
        db.execSQL(s1, new Object[]{ remindTime });
    }

    /********************
     * 功能描述:查询数据库中的数据，
     * 参数及返回值说明：
     *
     * @param:int personId 人员ID
     * @return:ArrayList<MeasureRemindBean> 生成的对象
     ********************/
    public ArrayList<MeasureRemindBean> queryAllByPId( int personId) {
        ArrayList<MeasureRemindBean> measures = new ArrayList<MeasureRemindBean>();
        // Uses the same column mapping as queryAll but is limited to one person. An unknown
        // personId gives an empty list, never null.
        Cursor c = getCursor("SELECT * FROM REMIND_TABLE WHERE REMIND_PERSONID = " + personId);
        while (c.moveToNext()) {
            MeasureRemindBean remind = new MeasureRemindBean();
            remind.setRemindIdNo(c.getInt(c.getColumnIndex("REMIND_ID")));//id号
            remind.setRemindText(c.getString(c.getColumnIndex("REMIND_CONTENT")));//文本
            remind.setHour(c.getInt(c.getColumnIndex("REMIND_HOUR")));//时
            remind.setMinus(c.getInt(c.getColumnIndex("REMIND_MINUS")));//分
            remind.setRemindTime(c.getString(c.getColumnIndex("REMIND_TIME")));//时间
            remind.setRemindName(c.getString(c.getColumnIndex("REMIND_NAME")));//名称
            remind.setRemindCycle(c.getString(c.getColumnIndex("REMIND_CYCLE")));//星期 天数 周期
            remind.setRemindState(c.getInt(c.getColumnIndex("REMIND_STATUS")));//开关状态
            remind.setPersonId(c.getInt(c.getColumnIndex("REMIND_PERSONID")));//人员ID
            measures.add(remind);
        }
        c.close();
        return measures;// 返回一个Remind集合
    }

    /********************
     * 功能描述:查询数据库中的数据，
     * 参数及返回值说明：
     *
     * @return:ArrayList<MeasureRemindBean> 生成的对象
     ********************/
    public ArrayList<MeasureRemindBean> queryAll() {
        ArrayList<MeasureRemindBean> measures = new ArrayList<MeasureRemindBean>();
        // There is no ORDER BY, so rows come back in SQLite's default order.
        Cursor c = getCursor("SELECT * FROM REMIND_TABLE");
        while (c.moveToNext()) {
            MeasureRemindBean remind = new MeasureRemindBean();
            remind.setRemindIdNo(c.getInt(c.getColumnIndex("REMIND_ID")));//id号
            remind.setRemindText(c.getString(c.getColumnIndex("REMIND_CONTENT")));//文本
            remind.setHour(c.getInt(c.getColumnIndex("REMIND_HOUR")));//时
            remind.setMinus(c.getInt(c.getColumnIndex("REMIND_MINUS")));//分
            remind.setRemindTime(c.getString(c.getColumnIndex("REMIND_TIME")));//时间
            remind.setRemindName(c.getString(c.getColumnIndex("REMIND_NAME")));//名称
            remind.setRemindCycle(c.getString(c.getColumnIndex("REMIND_CYCLE")));//星期 天数 周期
            remind.setRemindState(c.getInt(c.getColumnIndex("REMIND_STATUS")));//开关状态
            remind.setPersonId(c.getInt(c.getColumnIndex("REMIND_PERSONID")));//人员ID
            measures.add(remind);
        }
        c.close();
        return measures;// 返回一个Remind集合
    }

    /********************
     * 功能描述:查询数据库中的数据，
     * 参数及返回值说明：
     *
     * @param:int type 闹钟类型
     * @return:ArrayList<MeasureAlarmBean> 生成的对象
     ********************/
    public ArrayList<MeasureAlarmBean> queryAllAlarmByType( int type) {
        ArrayList<MeasureAlarmBean> alarms = new ArrayList<MeasureAlarmBean>();
        // Returns an empty list when no alarm has that type.
        Cursor c = getCursor("SELECT * FROM ALARM_TABLE_NAME WHERE ALARM_TYPE = "+type);
        while (c.moveToNext()) {
            MeasureAlarmBean alarm = new MeasureAlarmBean();
            alarm.setAlarmTimeStr(c.getString(c.getColumnIndex("ALARM_TIME")));
            alarm.setAlarmEnable(c.getInt(c.getColumnIndex("ALARM_ENABLE")));
            alarm.setType(c.getInt(c.getColumnIndex("ALARM_TYPE")));
            alarm.setAlarmId(c.getInt(c.getColumnIndex("ALARM_ID")));
            alarm.setAlarmMeasureId(c.getInt(c.getColumnIndex("ALARM_MEASURE_ID")));
            alarms.add(alarm);
        }
        c.close();
        return alarms;// 返回一个Alarm集合
    }

    /********************
     * 功能描述:查询数据库中的数据，
     * 参数及返回值说明：
     *
     * @return:ArrayList<MeasureAlarmBean> 生成的对象
     ********************/
    public ArrayList<MeasureAlarmBean> queryAllAlarm() {
        ArrayList<MeasureAlarmBean> alarms = new ArrayList<MeasureAlarmBean>();
        Cursor c = getCursor("SELECT * FROM ALARM_TABLE_NAME");
        while (c.moveToNext()) {
            MeasureAlarmBean alarm = new MeasureAlarmBean();
            alarm.setAlarmTimeStr(c.getString(c.getColumnIndex("ALARM_TIME")));
            alarm.setAlarmEnable(c.getInt(c.getColumnIndex("ALARM_ENABLE")));
            alarm.setType(c.getInt(c.getColumnIndex("ALARM_TYPE")));
            alarm.setAlarmId(c.getInt(c.getColumnIndex("ALARM_ID")));
            alarm.setAlarmMeasureId(c.getInt(c.getColumnIndex("ALARM_MEASURE_ID")));
            alarms.add(alarm);
        }
        c.close();
        return alarms;// 返回一个Alarm集合
    }

    /********************
     * 功能描述:删除表中的全部数据，
     * 参数及返回值说明：
     *
     * @param:String tableName 表名称
     * @return:   无
     ********************/
    public void deleteTable(String tableName) {
        // A null where clause removes every row but keeps the table and its schema. tableName must
        // name a table in remind.db.
        db.delete(tableName, null, null);
    }

    /********************
     * 功能描述:关闭数据库并释放单例
     * 参数及返回值说明：
     *
     * @return:   无
     ********************/
    public void close() {
        closeDB();
        // Clearing the static reference makes the next getInstance open a new connection instead
        // of returning this closed one.
        instance = null;
    }

    // 将数据库文件复制到指定路径
    public void copyDB(String destPath){
        // getDatabasePath resolves the file the helper created in the app's database directory.
        // Nothing is copied if that file has not been created yet.
        File dbFile = mContext.getDatabasePath("remind.db");
        if(dbFile.exists()){
            Logger.e( "数据库路径 " + dbFile.getAbsolutePath());
            FileUtil.copy(dbFile.getAbsolutePath(), destPath);
        }else{
            Logger.e( "数据库不存在 ");
        }
    }
}
