/*
 * Stores and reads blood-sugar records in the local SQLite table and converts between rows and
 * BloodSugar objects. A lazily built singleton owns one BSDBHelper and a db field. Each method
 * that reads or writes rows reassigns db to a readable or writable handle first. beginTransaction,
 * endTransaction, getCursor and closeDB act on whatever handle was set last, so one of those other
 * methods must run before them. Rows are written through getContentValueFromBloodSugar and read
 * through getBloodSugarFromCursor, which map a null server id to -1 and back.
 */
package com.hk1949.jkhypat.device.bloodsugar.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.hk1949.jkhypat.base.BaseApplication;
import com.hk1949.jkhypat.device.bloodsugar.data.model.BloodSugar;
import com.hk1949.jkhypat.utils.FileUtil;
import com.hk1949.jkhypat.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BSDBManager extends BSDBField {
    private SQLiteDatabase db;
    private BSDBHelper mDBHelper;
    private Context mContext;
    private static BSDBManager instance;

    /**
     * Both overloads build the singleton from BaseApplication.getInstance(), so the context
     * argument is not used.
     */
    public static BSDBManager getInstance(Context context) {
        if (instance == null) {
            instance = new BSDBManager(BaseApplication.getInstance());
        }
        return instance;
    }

    public static BSDBManager getInstance() {
        if (instance == null) {
            instance = new BSDBManager(BaseApplication.getInstance());
        }
        return instance;
    }

    public BSDBManager(Context context) {
        mContext = context;
        mDBHelper = new BSDBHelper(mContext);
    }

    private Cursor getCursor(String sql) {
        return db.rawQuery(sql, null);
    }

    public Cursor getCursor(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public void closeDB() {
        db.close();
        db = null;
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    /**
     * Always marks the transaction successful before ending it, so the changes made since
     * beginTransaction are committed.
     */
    public void endTransaction() {
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public boolean insert(BloodSugar bean, int personId) {
        // The values are built before the writable database is opened; the result is false when
        // SQLite's insert reports -1 for an error.
        ContentValues cv = getContentValueFromBloodSugar(bean, personId);
        db = mDBHelper.getWritableDatabase();
        return db.insert(BS_TABLE, null, cv) != -1;
    }

    /**
     * Matches rows on BS_ID, or on BS_UUID when the bean has no server id, and returns how many
     * changed. PERSON_ID is rewritten from the bean's own person id.
     */
    public int updateBean(BloodSugar bean) {
        db = mDBHelper.getWritableDatabase();
        ContentValues cv = getContentValueFromBloodSugar(bean);
        String whereClause = bean.getBsIdNo() == null ? "BS_UUID=?" : "BS_ID=?";
        // whereArgs takes only strings, so the numeric id is concatenated into one.
        String[] whereArgs = {bean.getBsIdNo() == null ? bean.getUuid() : "" + bean.getBsIdNo()};
        int rows = db.update(BS_TABLE, cv, whereClause, whereArgs);
        Logger.e("更新影响行数 " + rows);
        return rows;
    }

    public boolean batchInsert(List<BloodSugar> allData, int personId) {
        boolean result = true;
        for (int i = 0; i < allData.size(); i++) {
            // &= runs every insert even after one fails, so all rows are attempted and the result
            // is false if any failed; an empty list returns true. Each insert commits on its own
            // unless the caller wraps the batch in beginTransaction and endTransaction.
            result &= insert(allData.get(i), personId);
        }
        return result;
    }

    public void delete(int beanId) {
        db = mDBHelper.getWritableDatabase();
        String whereClause = "BS_ID=?";
        String[] whereArgs = {String.valueOf(beanId)};
        // Removes every row with this server id, whatever its person or delete flag.
        db.delete(BS_TABLE, whereClause, whereArgs);
    }

    public boolean deleteByUuid(String uuid) {
        db = mDBHelper.getWritableDatabase();
        int rowDelete = db.delete(BS_TABLE, "BS_UUID=?", new String[]{uuid});
        // True when at least one row had the uuid.
        return rowDelete != 0;
    }

    @Nullable
    public BloodSugar getLastModifiedSyncData(int personIdNo) {
        BloodSugar bean = null;
        db = mDBHelper.getReadableDatabase();
        // Takes the first of the synced rows sorted by BS_MODIFY_TIME descending, which is the
        // newest server-confirmed change; deleted rows are included and the result is null when
        // none match.
        Cursor c = db.rawQuery("SELECT * FROM "
                + BS_TABLE + " WHERE " + BS_SYNC + " = 1 AND " + PERSON_ID + " = " + personIdNo + " ORDER BY " + BS_MODIFY_TIME + " DESC ", null);
        if (c.moveToNext()) {
            bean = getBloodSugarFromCursor(c);
        }
        c.close();
        return bean;
    }

    public ArrayList<BloodSugar> queryAll(int personId) {
        db = mDBHelper.getReadableDatabase();
        ArrayList<BloodSugar> beans = new ArrayList<BloodSugar>();
        // Excludes rows flagged as deleted and lists the newest measurement first.
        Cursor c = getCursor("SELECT * FROM "
                + BS_TABLE + " WHERE " + PERSON_ID + " = " + personId + " AND " + BS_DELETE_FLAG + " = 0 " + "ORDER BY " + BS_MEASURE_DATETIME + " DESC ");
        while (c.moveToNext()) {
            BloodSugar bean = getBloodSugarFromCursor(c);
            beans.add(bean);
        }
        c.close();
        return beans;
    }

    public BloodSugar queryLast(int personId) {
        db = mDBHelper.getReadableDatabase();
        // Same filter and order as queryAll with LIMIT 1, so it yields the latest measurement or
        // null.
        Cursor c = getCursor("SELECT * FROM "
                + BS_TABLE + " WHERE " + PERSON_ID + " = " + personId + " AND " + BS_DELETE_FLAG + " = 0 " + "ORDER BY " + BS_MEASURE_DATETIME + " DESC " + " LIMIT 1");
        BloodSugar bean = null;
        if (c.moveToNext()) {
            bean = getBloodSugarFromCursor(c);
        }
        c.close();
        return bean;
    }

    public ArrayList<BloodSugar> queryByDuration(int personId, long startTime, long endTime) {
        db = mDBHelper.getReadableDatabase();
        ArrayList<BloodSugar> beans = new ArrayList<>();
        // Both bounds are inclusive: with start 1000 and end 2000, rows measured at 1000 and at
        // 2000 are both returned; no ORDER BY is given.
        Cursor c = getCursor("SELECT * FROM "
                + BS_TABLE + " WHERE " + PERSON_ID + " = " + personId + " AND " + BS_DELETE_FLAG + " = " + 0 + " AND " + BSDBField.BS_MEASURE_DATETIME + " >= " + (startTime) + " AND " + BSDBField.BS_MEASURE_DATETIME + " <= " + (endTime));
        while (c.moveToNext()) {
            BloodSugar bean = getBloodSugarFromCursor(c);
            beans.add(bean);
        }
        c.close();
        return beans;
    }

    public ArrayList<BloodSugar> queryByPage(int personId, int pageNo, int pageCount) {
        db = mDBHelper.getReadableDatabase();
        ArrayList<BloodSugar> beans = new ArrayList<>();
        // Pages are 1-based: pageNo 3 with pageCount 10 gives OFFSET 20, which is rows 21 to 30 in
        // newest-first order, and pageNo 1 gives OFFSET 0.
        Cursor c = getCursor("SELECT * FROM "
                + BS_TABLE + " WHERE " + PERSON_ID + " = " + personId + " AND " + BS_DELETE_FLAG + " = 0 " + "ORDER BY " + BS_MEASURE_DATETIME + " DESC "+ " LIMIT " + pageCount + " OFFSET " + (pageNo - 1) * pageCount);
        while (c.moveToNext()) {
            BloodSugar bean = getBloodSugarFromCursor(c);
            beans.add(bean);
        }
        c.close();
        return beans;
    }

    @Nullable
    public BloodSugar queryById(int bsId) {
        db = mDBHelper.getReadableDatabase();
        // Matches on server id only, regardless of person or delete flag, and returns the first
        // match or null.
        Cursor c = db.rawQuery("SELECT * FROM "
                + BS_TABLE + " WHERE " + BS_ID + " = " + bsId, null);
        BloodSugar bean = null;
        if (c.moveToNext()) {
            bean = getBloodSugarFromCursor(c);
        }
        c.close();
        return bean;
    }

    @Nullable
    public List<BloodSugar> queryAllNotSyncData(int personIdNo) {
        db = mDBHelper.getReadableDatabase();
        // Returns rows not yet uploaded, deleted ones included, since BS_DELETE_FLAG is not
        // checked; the result is an empty list when none match.
        Cursor c = db.rawQuery("SELECT * FROM "
                + BS_TABLE + " WHERE " + PERSON_ID + " = " + personIdNo + " AND " + BS_SYNC + " = 0", null);
        List<BloodSugar> beans = new ArrayList<>();
        while (c.moveToNext()) {
            beans.add(getBloodSugarFromCursor(c));
        }
        c.close();
        return beans;
    }

    public int deleteAllNoIdData() {
        db = mDBHelper.getWritableDatabase();
        // Removes the rows whose server id was stored as -1, for every person, and returns the
        // count.
        return db.delete(BS_TABLE, BSDBField.BS_ID + "=?", new String[]{"-1"});
    }

    public ArrayList<BloodSugar> queryAllByPId(int personId) {
        db = mDBHelper.getReadableDatabase();
        ArrayList<BloodSugar> beans = new ArrayList<BloodSugar>();
        // Same rows as queryAll(personId) but without ORDER BY, so the order is whatever SQLite
        // returns.
        Cursor c = getCursor("SELECT * FROM "
                + BS_TABLE + " where " + PERSON_ID + " = " + personId + " AND " + BS_DELETE_FLAG + " = " + "0");
        while (c.moveToNext()) {
            BloodSugar bean = getBloodSugarFromCursor(c);
            beans.add(bean);
        }
        c.close();
        return beans;
    }

    private BloodSugar getBloodSugarFromCursor(Cursor c) {
        BloodSugar bean = new BloodSugar();
        bean.setPersonIdNo(c.getInt(c.getColumnIndex(PERSON_ID)));
        // The -1 stored for a missing server id is turned back into null here, mirroring the write
        // side.
        bean.setBsIdNo(c.getInt(c.getColumnIndex(BS_ID)) == -1 ? null : c.getInt(c.getColumnIndex(BS_ID)));
        bean.setUuid(c.getString(c.getColumnIndex(BS_UUID)));
        bean.setMeasureCondition(c.getInt(c.getColumnIndex(BS_MEASURE_CONDITION)));
        bean.setMeasureDatetime(c.getLong(c.getColumnIndex(BS_MEASURE_DATETIME)));
        bean.setSymptom(c.getString(c.getColumnIndex(BS_SYMPTOM)));
        bean.setMedicineUsed(c.getString(c.getColumnIndex(BS_MEDICINE_USED)));
        bean.setCalories(c.getFloat(c.getColumnIndex(BS_CALORIES)));
        bean.setInsulineUsed(c.getString(c.getColumnIndex(BS_INSULINE_USED)));
        bean.setBloodGlucose(c.getFloat(c.getColumnIndex(BS_BLOOD_GLUCOSE)));
        bean.setFoodEat(c.getString(c.getColumnIndex(BS_FOOD_EAT)));
        bean.setSportAmount(c.getString(c.getColumnIndex(BS_SPORT_AMOUNT)));
        bean.setModifyDatetime(c.getLong(c.getColumnIndex(BS_MODIFY_TIME)));
        bean.setSync(c.getInt(c.getColumnIndex(BS_SYNC)));
        bean.setDeleteFlag(c.getInt(c.getColumnIndex(BS_DELETE_FLAG)));
        return bean;
    }

    @NonNull
    private ContentValues getContentValueFromBloodSugar(BloodSugar bean) {
        // Uses the bean's own person id, unlike insert, which takes the person id as an argument.
        return getContentValueFromBloodSugar(bean, bean.getPersonIdNo());
    }

    @NonNull
    private ContentValues getContentValueFromBloodSugar(BloodSugar bean, int personId) {
        ContentValues cv = new ContentValues();
        cv.put(PERSON_ID, personId);

        // A null server id is stored as -1, since getBloodSugarFromCursor and deleteAllNoIdData
        // treat -1 as no id.
        cv.put(BS_ID, bean.getBsIdNo() == null ? -1 : bean.getBsIdNo());
        cv.put(BS_UUID, bean.getUuid());
        cv.put(BS_MEASURE_CONDITION, bean.getMeasureCondition());
        cv.put(BS_MEDICINE_USED, bean.getMedicineUsed());
        cv.put(BS_SYMPTOM, bean.getSymptom());
        // BS_EXCEPTION_SIGN is always written as 0, and getBloodSugarFromCursor does not read it
        // back.
        cv.put(BS_EXCEPTION_SIGN, 0);
        cv.put(BS_MEASURE_DATETIME, bean.getMeasureDatetime());
        cv.put(BS_CALORIES, bean.getCalories());
        cv.put(BS_FOOD_EAT, bean.getFoodEat());
        cv.put(BS_INSULINE_USED, bean.getInsulineUsed());
        cv.put(BS_BLOOD_GLUCOSE, bean.getBloodGlucose());
        cv.put(BS_SPORT_AMOUNT, bean.getSportAmount());

        cv.put(BS_MODIFY_TIME, bean.getModifyDatetime());
        cv.put(BS_SYNC, bean.getSync());
        cv.put(BS_DELETE_FLAG, bean.getDeleteFlag());
        return cv;
    }

    //以下为无相关用户逻辑
    public ArrayList<BloodSugar> queryAll() {
        db = mDBHelper.getReadableDatabase();
        ArrayList<BloodSugar> beans = new ArrayList<>();
        // Reads every row for every person, including deleted rows.
        Cursor c = getCursor("SELECT * FROM "
                + BS_TABLE);
        while (c.moveToNext()) {
            BloodSugar bean = getBloodSugarFromCursor(c);
            beans.add(bean);
        }
        c.close();
        return beans;
    }

    /**
     * Removes all rows of the named table.
     */
    public void deleteTable(String tableName) {
        // Only the rows are removed; the table and its schema remain.
        db = mDBHelper.getWritableDatabase();
        db.delete(tableName, null, null);
    }

    public void close() {
        closeDB();
        // Clearing the singleton makes the next getInstance build a new manager and helper.
        instance = null;
    }

    public void copyDB(String path) {
        // Finds DB_NAME through the context's database path and copies the file with FileUtil if
        // it exists; otherwise only a log line is written.
        File dbFile = mContext.getDatabasePath(DB_NAME);
        if (dbFile.exists()) {
            Logger.e("数据库路径 " + dbFile.getAbsolutePath());
            FileUtil.copy(dbFile.getAbsolutePath(), path);
        } else {
            Logger.e("数据库不存在 ");
        }
    }
}
