/*
 * Local SQLite store for blood pressure records, reached through one lazily built instance that
 * holds the application context. Every method first gets a database from the helper. Writes go
 * through getContentValueFromBloodPressure and reads through getBloodPressureFromCursor, so those
 * two must match the helper's columns. A record is found by its server id (stored as -1 when
 * absent) or by its uuid. BP_SYNC splits rows into synced and not yet synced, and BP_DELETE_FLAG
 * hides rows from most queries without removing them.
 */
package com.hk1949.jkhypat.device.bloodpressure.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.hk1949.jkhypat.base.BaseApplication;
import com.hk1949.jkhypat.device.bloodpressure.data.model.BloodPressure;

import java.util.ArrayList;
import java.util.List;

public class BloodPressureDBManager {
    /**
     * Built on the first getInstance call from BaseApplication's instance.
     */
    private static BloodPressureDBManager instance;
    private Context mContext;
    /**
     * Reassigned at the start of every method; batchInsert's finally block ends the transaction on
     * this field.
     */
    private SQLiteDatabase db;
    private BloodPressureDBHelper mDBHelper;

    public static BloodPressureDBManager getInstance() {
        if (instance == null) {
            instance = new BloodPressureDBManager(BaseApplication.getInstance());
        }
        return instance;
    }

    private BloodPressureDBManager(Context context) {
        mContext = context;
        mDBHelper = new BloodPressureDBHelper(mContext);
    }

    /**
     * Stores the given personId instead of the bean's own personIdNo. Returns false when SQLite
     * reports -1 for the insert.
     */
    public boolean insert(BloodPressure bean, int personId) {
        db = mDBHelper.getWritableDatabase();
        ContentValues bpMeasure = getContentValueFromBloodPressure(bean, personId);
        return db.insert(BloodPressureDBField.TABLE_NAME, null, bpMeasure) != -1;
    }

    /**
     * All or nothing: the first failed insert stops the loop and leaves the transaction unmarked,
     * so endTransaction rolls back the rows already inserted. An empty list inserts nothing and
     * returns true.
     */
    public boolean batchInsert(List<BloodPressure> allData, int personId) {
        try {
            boolean insertSuccess = true;
            db = mDBHelper.getWritableDatabase();
            db.beginTransactionNonExclusive();
            for (int i = 0; i < allData.size(); i++) {
                ContentValues bpMeasure = getContentValueFromBloodPressure(allData.get(i), personId);
                if (db.insert(BloodPressureDBField.TABLE_NAME, null, bpMeasure) == -1) {
                    insertSuccess = false;
                    break;
                }

            }
            if (insertSuccess) {
                db.setTransactionSuccessful();
            }
            return insertSuccess;
        } finally {
            // Runs on a normal return and on an exception, so the transaction is always ended. It
            // commits only if setTransactionSuccessful was reached.
            db.endTransaction();
        }
    }

    /**
     * Matches by server id when the bean has one, otherwise by uuid, and overwrites every column,
     * including the person id from the bean. For example, a bean with a null id and uuid "a1"
     * updates the rows whose BP_UUID is "a1" and stores -1 as their id. Returns the number of rows
     * changed, or 0 when nothing matched.
     */
    public int updateBean(BloodPressure bean) {
        db = mDBHelper.getWritableDatabase();
        ContentValues cv = getContentValueFromBloodPressure(bean);
        String whereClause;
        String[] whereArgs;
        if (bean.getBpIdNo() != null) {
            whereClause = BloodPressureDBField.BP_ID + " = ? ";
            whereArgs = new String[]{String.valueOf(bean.getBpIdNo())};
        } else {
            whereClause = BloodPressureDBField.BP_UUID + " = ? ";
            whereArgs = new String[]{bean.getUuid()};
        }
        return db.update(BloodPressureDBField.TABLE_NAME, cv, whereClause, whereArgs);
    }

    /**
     * Removes rows for good, ignoring the delete flag; returns true when at least one row went.
     */
    public boolean deleteById(int bpIdNo) {
        db = mDBHelper.getWritableDatabase();
        int deleteRows = db.delete(BloodPressureDBField.TABLE_NAME, BloodPressureDBField.BP_ID + " = ? ", new String[]{String.valueOf(bpIdNo)});
        return deleteRows != 0;
    }

    public boolean deleteByUuid(String uuid) {
        db = mDBHelper.getWritableDatabase();
        int deleteRows = db.delete(BloodPressureDBField.TABLE_NAME, BloodPressureDBField.BP_UUID + " = ? ", new String[]{uuid});
        return deleteRows != 0;
    }

    /**
     * Removes every row that was saved without a server id (stored as -1) and returns how many
     * were removed.
     */
    public int deleteAllNoIdData() {
        db = mDBHelper.getWritableDatabase();
        return db.delete(BloodPressureDBField.TABLE_NAME, BloodPressureDBField.BP_ID + " = ? ", new String[]{"" + -1});
    }

    /**
     * Newest non-deleted measurement of the person, found by sorting on measure time descending
     * with a limit of "1"; returns null when there is none.
     */
    @Nullable
    public BloodPressure queryLast(int personId) {
        BloodPressure bean = null;
        db = mDBHelper.getReadableDatabase();
        String whereClause = BloodPressureDBField.BP_PERSON_ID + " = ? AND " + BloodPressureDBField.BP_DELETE_FLAG + " = ? ";
        String[] whereArgs = new String[]{String.valueOf(personId), String.valueOf(0)};
        Cursor c = db.query(BloodPressureDBField.TABLE_NAME, null, whereClause, whereArgs, null, null, BloodPressureDBField.BP_MEASURE_TIME + " DESC ", "1");
        if (c.moveToNext()) {
            bean = getBloodPressureFromCursor(c);
        }
        c.close();
        return bean;
    }

    /**
     * Unlike the other list queries, this one also returns rows marked deleted. Newest first.
     */
    public ArrayList<BloodPressure> queryAll(int personId) {
        ArrayList<BloodPressure> beans = new ArrayList<>();
        db = mDBHelper.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM " + BloodPressureDBField.TABLE_NAME + " WHERE " + BloodPressureDBField.BP_PERSON_ID + " = " + personId + " ORDER BY " + BloodPressureDBField.BP_MEASURE_TIME + " DESC ", null);
        while (c.moveToNext()) {
            BloodPressure bean = getBloodPressureFromCursor(c);
            beans.add(bean);
        }
        c.close();
        return beans;
    }

    /**
     * pageNo starts at 1: pageNo 3 with pageCount 10 gives LIMIT 10 OFFSET 20, which is rows 21 to
     * 30 of the person's non-deleted rows, newest first.
     */
    public ArrayList<BloodPressure> queryByPage(int personId, int pageNo, int pageCount) {
        ArrayList<BloodPressure> beans = new ArrayList<>();
        db = mDBHelper.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM " + BloodPressureDBField.TABLE_NAME + " WHERE " +
                BloodPressureDBField.BP_PERSON_ID + " = " + personId + " AND " + BloodPressureDBField.BP_DELETE_FLAG + " = 0 " +
                " ORDER BY " + BloodPressureDBField.BP_MEASURE_TIME + " DESC " +
                " LIMIT " + pageCount + " OFFSET " + (pageNo - 1) * pageCount, null);
        while (c.moveToNext()) {
            BloodPressure bean = getBloodPressureFromCursor(c);
            beans.add(bean);
        }
        c.close();
        return beans;
    }

    /**
     * Both time bounds are inclusive. There is no ORDER BY, so row order is whatever SQLite
     * returns.
     */
    public ArrayList<BloodPressure> queryByDuration(int personId, long startTime, long endTime) {
        ArrayList<BloodPressure> beans = new ArrayList<>();
        db = mDBHelper.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM " + BloodPressureDBField.TABLE_NAME + " WHERE " +
                BloodPressureDBField.BP_PERSON_ID + " = " + personId + " AND " +
                BloodPressureDBField.BP_MEASURE_TIME + " >= " + startTime + " AND " +
                BloodPressureDBField.BP_MEASURE_TIME + " <= " + endTime + " AND " +
                BloodPressureDBField.BP_DELETE_FLAG + " = 0", null);
        while (c.moveToNext()) {
            BloodPressure bean = getBloodPressureFromCursor(c);
            beans.add(bean);
        }
        c.close();
        return beans;
    }

    /**
     * Same filter as queryByDuration, with the paging of queryByPage: newest first, 1-based
     * pageNo.
     */
    public ArrayList<BloodPressure> queryByDurationAndByPage(int personId, long startTime, long endTime, int pageNo, int pageCount) {
        ArrayList<BloodPressure> beans = new ArrayList<>();
        db = mDBHelper.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM " + BloodPressureDBField.TABLE_NAME + " WHERE " +
                BloodPressureDBField.BP_PERSON_ID + " = " + personId + " AND " +
                BloodPressureDBField.BP_MEASURE_TIME + " >= " + startTime + " AND " +
                BloodPressureDBField.BP_MEASURE_TIME + " <= " + endTime + " AND " +
                BloodPressureDBField.BP_DELETE_FLAG + " = 0 " +
                " ORDER BY " + BloodPressureDBField.BP_MEASURE_TIME + " DESC " +
                " LIMIT " + pageCount + " OFFSET " + (pageNo - 1) * pageCount, null);
        while (c.moveToNext()) {
            BloodPressure bean = getBloodPressureFromCursor(c);
            beans.add(bean);
        }
        c.close();
        return beans;
    }

    /**
     * The synced row with the highest modify time, deleted or not; returns null when the person
     * has no synced rows.
     */
    @Nullable
    public BloodPressure getLastModifiedSyncData(int personIdNo) {
        BloodPressure bean = null;
        db = mDBHelper.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM " + BloodPressureDBField.TABLE_NAME +
                        " WHERE " + BloodPressureDBField.BP_SYNC + " = 1 AND " + BloodPressureDBField.BP_PERSON_ID + " = " + personIdNo +
                        " ORDER BY " + BloodPressureDBField.BP_MODIFY_TIME + " DESC ",
                null);
        if (c.getCount() != 0 && c.moveToNext()) {
            bean = getBloodPressureFromCursor(c);
        }
        c.close();
        return bean;
    }

    @Nullable
    public BloodPressure queryById(int bpId) {
        db = mDBHelper.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM " + BloodPressureDBField.TABLE_NAME + " WHERE " + BloodPressureDBField.BP_ID + " = " + bpId, null);
        BloodPressure bean = null;
        if (c.moveToNext()) {
            bean = getBloodPressureFromCursor(c);
        }
        c.close();
        return bean;
    }

    /**
     * Collects rows with BP_SYNC = 0 for the person, including rows marked deleted, in table
     * order. Returns an empty list when nothing matches.
     */
    @Nullable
    public List<BloodPressure> queryAllNotSyncData(int personIdNo) {
        db = mDBHelper.getReadableDatabase();
        String whereClause = BloodPressureDBField.BP_PERSON_ID + " = ? AND " + BloodPressureDBField.BP_SYNC + " = ? ";
        String[] whereArgs = new String[]{String.valueOf(personIdNo), String.valueOf(0)};
        Cursor c = db.query(BloodPressureDBField.TABLE_NAME, null, whereClause, whereArgs, null, null, null);
        List<BloodPressure> beans = new ArrayList<>();
        while (c.moveToNext()) {
            beans.add(getBloodPressureFromCursor(c));
        }
        c.close();
        return beans;
    }


    /**
     * Uses the person id already stored in the bean, which updateBean needs because it has no
     * separate personId.
     */
    @NonNull
    private ContentValues getContentValueFromBloodPressure(BloodPressure bean) {
        return getContentValueFromBloodPressure(bean, bean.getPersonIdNo());
    }

    /**
     * Reverses the mapping in getContentValueFromBloodPressure. BP_EXCEPTION_SIGN is not read
     * back.
     */
    private BloodPressure getBloodPressureFromCursor(Cursor c) {
        BloodPressure bean = new BloodPressure();
        // Turns the stored -1 back into a null id, so a bean saved without an id reads back with
        // none.
        bean.setBpIdNo(c.getInt(c.getColumnIndex(BloodPressureDBField.BP_ID)) == -1 ? null : c.getInt(c.getColumnIndex(BloodPressureDBField.BP_ID)));
        bean.setUuid(c.getString(c.getColumnIndex(BloodPressureDBField.BP_UUID)));
        bean.setPersonIdNo(c.getInt(c.getColumnIndex(BloodPressureDBField.BP_PERSON_ID)));
        bean.setMeasureDayRange(c.getInt(c.getColumnIndex(BloodPressureDBField.BP_DAY_RANGE)));
        bean.setMeasureDatetime(c.getLong(c.getColumnIndex(BloodPressureDBField.BP_MEASURE_TIME)));
        bean.setDbp(c.getInt(c.getColumnIndex(BloodPressureDBField.BP_DBP)));
        bean.setSbp(c.getInt(c.getColumnIndex(BloodPressureDBField.BP_SBP)));
        bean.setPulseRate(c.getInt(c.getColumnIndex(BloodPressureDBField.BP_BPM)));
        bean.setMeasureCondition(c.getString(c.getColumnIndex(BloodPressureDBField.BP_CONDITION)));
        bean.setSymptom(c.getString(c.getColumnIndex(BloodPressureDBField.BP_SYMPTOM)));
        bean.setMedicineUsed(c.getString(c.getColumnIndex(BloodPressureDBField.BP_MEDICINE_USED)));
        bean.setModifyDatetime(c.getLong(c.getColumnIndex(BloodPressureDBField.BP_MODIFY_TIME)));
        bean.setSync(c.getInt(c.getColumnIndex(BloodPressureDBField.BP_SYNC)));
        bean.setDeleteFlag(c.getInt(c.getColumnIndex(BloodPressureDBField.BP_DELETE_FLAG)));
        return bean;
    }

    @NonNull
    private ContentValues getContentValueFromBloodPressure(BloodPressure bean, int personId) {
        ContentValues cv = new ContentValues();
        // A null id becomes -1, which deleteAllNoIdData and getBloodPressureFromCursor use to
        // recognise rows without a server id.
        cv.put(BloodPressureDBField.BP_ID, bean.getBpIdNo() == null ? -1 : bean.getBpIdNo());
        cv.put(BloodPressureDBField.BP_UUID, bean.getUuid());
        cv.put(BloodPressureDBField.BP_PERSON_ID, personId);
        cv.put(BloodPressureDBField.BP_DAY_RANGE, bean.getMeasureDayRange());
        cv.put(BloodPressureDBField.BP_MEASURE_TIME, bean.getMeasureDatetime());
        cv.put(BloodPressureDBField.BP_SBP, bean.getSbp());
        cv.put(BloodPressureDBField.BP_DBP, bean.getDbp());
        cv.put(BloodPressureDBField.BP_BPM, bean.getPulseRate());
        cv.put(BloodPressureDBField.BP_CONDITION, bean.getMeasureCondition());
        cv.put(BloodPressureDBField.BP_MEDICINE_USED, bean.getMedicineUsed());
        cv.put(BloodPressureDBField.BP_SYMPTOM, bean.getSymptom());
        // Always stored as false, whatever the bean holds.
        cv.put(BloodPressureDBField.BP_EXCEPTION_SIGN, false);
        cv.put(BloodPressureDBField.BP_MODIFY_TIME, bean.getModifyDatetime());
        cv.put(BloodPressureDBField.BP_SYNC, bean.getSync());
        cv.put(BloodPressureDBField.BP_DELETE_FLAG, bean.getDeleteFlag());
        return cv;
    }
}
