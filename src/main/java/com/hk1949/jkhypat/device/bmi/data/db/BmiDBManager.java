/*
 * Stores and reads body-composition measurements in a local SQLite table through one shared
 * instance obtained with getInstance. Writes turn a BMI model into ContentValues, and reads turn
 * each cursor row back into a BMI, with a missing server ID kept as -1 in the table and as null in
 * the model. Most queries return only one person's rows whose delete flag is 0, while the sync
 * queries filter on the sync flag instead. Each public instance method opens the database through
 * the helper and keeps it in the shared db field before using it.
 */
package com.hk1949.jkhypat.device.bmi.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;

import com.hk1949.jkhypat.device.bmi.data.model.BMI;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库的处理类
 */

public class BmiDBManager extends BmiDBField {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static BmiDBManager instance;
    private Context mContext;
    private BmiDBHelper mDBHelper;
    private SQLiteDatabase db;

    /**
     * Checks for an instance, then checks again under the class lock so two threads racing on the
     * first call do not both construct one; the application context is stored rather than the
     * caller's own context.
     */
    public static BmiDBManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BmiDBManager.class) {
                if (instance == null) {
                    instance = new BmiDBManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * The helper opens the database only when one of its get database methods is first called.
     */
    private BmiDBManager(Context context) {
        this.mContext = context;
        mDBHelper = new BmiDBHelper(mContext);
    }

    /**
     * Stores the row under the given person ID rather than the one on the bean, and returns false
     * when SQLite reports failure with a row ID of -1.
     */
    public boolean insert(BMI bmi, int personIdNo) {
        ContentValues cv = getContentValueFromBMI(bmi, personIdNo);
        db = mDBHelper.getWritableDatabase();
        return db.insert(TABLE_NAME, null, cv) != -1;
    }

    /**
     * Inserts all rows in one transaction, so either every measurement is stored or none is.
     */
    public boolean batchInsert(List<BMI> allData, int personIdNo) {
        boolean insertSuccess = true;
        db = mDBHelper.getWritableDatabase();
        db.beginTransactionNonExclusive();
        try {
            // Stops at the first row that fails; the transaction is then left unmarked and the
            // finally block rolls back every earlier insert. An empty list commits nothing and
            // returns true.
            for (int i = 0; i < allData.size(); i++) {
                ContentValues cv = getContentValueFromBMI(allData.get(i), personIdNo);
                long row = db.insert(TABLE_NAME, null, cv);
                if (row == -1) {
                    insertSuccess = false;
                    break;
                }
            }
            if (insertSuccess) {
                db.setTransactionSuccessful();
            }
        } finally {
            db.endTransaction();
        }
        return insertSuccess;
    }

    /**
     * @param bean 行数据
     * @return 被成功修改的表中行的个数
     */
    public int updateBean(BMI bean) {
        db = mDBHelper.getWritableDatabase();
        // Uses the person ID carried by the bean, unlike insert, and rewrites every column
        // including ID, with a null server ID again becoming -1.
        ContentValues cv = getContentValueFromBMI(bean);
        String whereStr;
        String[] args;
        // Rows already known to the server are matched on ID; local-only rows, whose ID is stored
        // as -1, are matched on UUID instead, since many of them can share that -1.
        if (bean.getBsIdNo() != null) {
            whereStr = ID + " = ? ";
            args = new String[]{String.valueOf(bean.getBsIdNo())};
        } else {
            whereStr = UUID + " = ? ";
            args = new String[]{bean.getUuid()};
        }
        int rows = db.update(TABLE_NAME, cv, whereStr, args);

        return rows;
    }

    /**
     * @param beanIdNo the id num of BMI
     * @return true if deleted successfully
     */
    public boolean deleteById(int beanIdNo) {
        db = mDBHelper.getWritableDatabase();
        String whereStr = ID + " = ? ";
        String[] args = {String.valueOf(beanIdNo)};
        int deleteRows = db.delete(TABLE_NAME, whereStr, args);
        // Several rows can share one ID, so true means at least one of them was removed.
        return deleteRows != 0;
    }

    public boolean deleteByUuid(String uuid) {
        db = mDBHelper.getWritableDatabase();
        int deleteRows = db.delete(TABLE_NAME, UUID + " = ? ", new String[]{uuid});
        // True when at least one row carried the given UUID.
        return deleteRows != 0;
    }

    /**
     * @return null if nothing found
     */
    public BMI queryLast(int personIdNo) {
        db = mDBHelper.getWritableDatabase();
        // Picks the person's newest non-deleted measurement by sorting on DATE descending with a
        // limit of 1.
        Cursor c = db.query(TABLE_NAME, null,
                PERSON_ID + " = ? " + "AND " + BP_DELETE_FLAG + " = ? ",
                new String[]{String.valueOf(personIdNo), String.valueOf(0)},
                null, null, DATE + " DESC ", "1");
        BMI bean = null;
        if (c.moveToNext()) {
            bean = getBMIFromCursor(c);
        }
        c.close();
        return bean;
    }

    public ArrayList<BMI> queryByDuration(int personIdNo, long startTime, long endTime) {
        ArrayList<BMI> beans = new ArrayList<>();
        db = mDBHelper.getWritableDatabase();
        // Both bounds are inclusive and results come newest first; for example, a range of 1000 to
        // 2000 keeps rows measured at 1000 and at 2000.
        Cursor c = db.query(TABLE_NAME, null,
                PERSON_ID + " = ? " + "AND " + BP_DELETE_FLAG + " = ? " + "AND "
                        + DATE + " >= ? " + "AND " + DATE + " <= ? ",
                new String[]{
                        String.valueOf(personIdNo),
                        String.valueOf(0),
                        String.valueOf(startTime),
                        String.valueOf(endTime)},
                null, null, DATE + " DESC ");
        while (c.moveToNext()) {
            BMI bean = getBMIFromCursor(c);
            beans.add(bean);
        }
        c.close();
        return beans;
    }

    public ArrayList<BMI> queryByPage(int personIdNo, int pageNum, int pageSize) {
        ArrayList<BMI> beans = new ArrayList<>();
        db = mDBHelper.getWritableDatabase();
        // Page numbers start at 1: the limit clause is "offset , count", so pageNum 3 with
        // pageSize 10 gives "20 , 10", which skips the 20 newest rows and returns the next 10.
        Cursor c = db.query(TABLE_NAME, null,
                PERSON_ID + " = ? " + "AND " + BP_DELETE_FLAG + " = ? ",
                new String[]{String.valueOf(personIdNo), String.valueOf(0)},
                null, null, DATE + " DESC ",
                (pageNum - 1) * pageSize + " , " + pageSize);
        while (c.moveToNext()) {
            BMI bean = getBMIFromCursor(c);
            beans.add(bean);
        }
        c.close();
        return beans;
    }

    public ArrayList<BMI> queryAll(int personIdNo) {
        ArrayList<BMI> beans = new ArrayList<>();
        db = mDBHelper.getWritableDatabase();
        // No ORDER BY is given, so rows come back in whatever order SQLite returns them.
        Cursor c = db.query(TABLE_NAME, null, PERSON_ID + " = ? " + "AND "
                        + BP_DELETE_FLAG + " = ? ",
                new String[]{String.valueOf(personIdNo), String.valueOf(0)}, null, null, null
        );
        while (c.moveToNext()) {
            BMI bean = getBMIFromCursor(c);
            beans.add(bean);
        }
        c.close();
        return beans;
    }


    /**
     * 获取所有尚未同步的数据。
     */
    @Nullable
    public List<BMI> queryAllNotSyncData(int personIdNo) {
        db = mDBHelper.getReadableDatabase();
        // Filters only on person and sync flag 0, so rows marked deleted but not yet synced are
        // included; the result is an empty list, not null, when nothing matches.
        Cursor c = db.query(TABLE_NAME,
                null,
                PERSON_ID + " = ? " + "AND " + BP_SYNC + " = ? ",
                new String[]{String.valueOf(personIdNo), String.valueOf(0)},
                null, null, null);
        List<BMI> beans = new ArrayList<>();
        while (c.moveToNext()) {
            BMI bean = getBMIFromCursor(c);
            beans.add(bean);
        }
        c.close();
        return beans;
    }

    /**
     * 此 ID 号不是 UUID 号
     *
     * @return null if nothing found
     */
    @Nullable
    public BMI queryById(int id) {
        db = mDBHelper.getReadableDatabase();
        // Matches on the ID column with no person or delete-flag filter; when several rows share
        // the ID, only the first one returned is used.
        Cursor c = db.query(TABLE_NAME, null, ID + " = ? ",
                new String[]{String.valueOf(id)},
                null,
                null,
                null);
        BMI bean = null;
        if (c.moveToNext()) {
            bean = getBMIFromCursor(c);
        }
        c.close();
        return bean;
    }


    public int deleteAllNoIdData() {
        db = mDBHelper.getWritableDatabase();
        // Removes every row written without a server ID, which getContentValueFromBMI stores as
        // -1, and returns how many were deleted.
        return db.delete(TABLE_NAME, "ID=?", new String[]{"-1"});
    }

    @Nullable
    public BMI getLastModifiedSyncData(int personIdNo) {
        BMI bean = null;
        db = mDBHelper.getReadableDatabase();
        // Among the person's synced rows (sync flag 1), returns the one with the latest
        // measurement DATE rather than the latest modify time; deleted rows are not excluded.
        Cursor c = db.query(TABLE_NAME,
                null,
                PERSON_ID + " = ? " + "AND " + BP_SYNC + " = ? ",
                new String[]{String.valueOf(personIdNo), String.valueOf(1)},
                null, null,
                DATE + " DESC ",
                "1");
        if (c.moveToNext()) {
            bean = getBMIFromCursor(c);
        }
        c.close();
        return bean;
    }


    private ContentValues getContentValueFromBMI(BMI bean) {
        // Takes the person ID from the bean itself, which is what updateBean relies on.
        return getContentValueFromBMI(bean, bean.getPersonIdNo());
    }

    private ContentValues getContentValueFromBMI(BMI bean, int personIdNo) {
        ContentValues cv = new ContentValues();
        // A null server ID is stored as -1, so the column always holds a number that
        // getBMIFromCursor and deleteAllNoIdData can test against.
        cv.put(ID, bean.getBsIdNo() == null ? -1 : bean.getBsIdNo());
        cv.put(UUID, bean.getUuid());
        cv.put(PERSON_ID, personIdNo);
        cv.put(WEIGHT, bean.getWeight());
        cv.put(HEIGHT, bean.getHeight());
        cv.put(FATPRECENT, bean.getFatPrecentage());
        cv.put(MOISTUREPRECENTAGE, bean.getMoisturePrecentage());
        cv.put(MUSCLEWEIGHT, bean.getMuscleWeight());
        cv.put(BASICMETABOLISM, bean.getBasicMetabolism());
        cv.put(SKELETONWEIGHT, bean.getSkeletonWeight());
        cv.put(BMI, bean.getBmi());
        cv.put(BODYAGE, bean.getBodyAge());
        cv.put(BF_SYMPTOM, bean.getSymptom());
        cv.put(DATE, bean.getMeasureDatetime());
        cv.put(BP_MODIFY_TIME, bean.getModifyDatetime());
        cv.put(BP_SYNC, bean.getSync());
        cv.put(BP_DELETE_FLAG, bean.getDeleteFlag());
        return cv;
    }

    private BMI getBMIFromCursor(Cursor c) {
        // The cursor must already sit on a row and come from a query with a null column list, so
        // every column looked up here is present.
        BMI bean = new BMI();

        // -1 marks a record without a server ID
        bean.setBsIdNo(c.getInt(c.getColumnIndex(ID)) == -1
                ? null
                : c.getInt(c.getColumnIndex(ID)));
        bean.setPersonIdNo(c.getInt(c.getColumnIndex(PERSON_ID)));
        bean.setUuid(c.getString(c.getColumnIndex(UUID)));
        //weight
        bean.setWeight(c.getDouble(c.getColumnIndex(WEIGHT)));
        //height
        bean.setHeight(c.getDouble(c.getColumnIndex(HEIGHT)));
        //fat
        bean.setFatPrecentage(c.getDouble(c.getColumnIndex(FATPRECENT)));
        //water
        bean.setMoisturePrecentage(c.getDouble(c.getColumnIndex(MOISTUREPRECENTAGE)));
        //muscle
        bean.setMuscleWeight(c.getDouble(c.getColumnIndex(MUSCLEWEIGHT)));
        //metabolism
        bean.setBasicMetabolism(c.getDouble(c.getColumnIndex(BASICMETABOLISM)));
        //bone
        bean.setSkeletonWeight(c.getDouble(c.getColumnIndex(SKELETONWEIGHT)));
        bean.setBmi(c.getDouble(c.getColumnIndex(BMI)));
        bean.setBodyAge(c.getInt(c.getColumnIndex(BODYAGE)));
        bean.setMeasureDatetime(c.getLong(c.getColumnIndex(DATE)));
        bean.setSymptom(c.getString(c.getColumnIndex(BF_SYMPTOM)));
        bean.setModifyDatetime(c.getLong(c.getColumnIndex(BP_MODIFY_TIME)));
        bean.setSync(c.getInt(c.getColumnIndex(BP_SYNC)));
        bean.setDeleteFlag(c.getInt(c.getColumnIndex(BP_DELETE_FLAG)));

        return bean;
    }


}
