package com.hk1949.jkhypat.device.bloodsugar.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens bsdevice.db at DB_VERSION. Changing DB_VERSION makes SQLiteOpenHelper call onUpgrade on
 * existing installs.
 */
public class BSDBHelper extends SQLiteOpenHelper {
    private Context mContext;

    // 数据库版本号
    private static final int DB_VERSION = 2;

    public BSDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public BSDBHelper(Context context) {
        this(context, BSDBField.DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    /**
     * BS_ID is not a key and may repeat. Rows without a server id store -1 there, so BS_UUID is
     * the other way rows are matched.
     */
    public static final String SQL_CREATE_BS_TABLE =
            "CREATE TABLE IF NOT EXISTS " + BSDBField.BS_TABLE + "("
                    + BSDBField.BS_ID + " INTEGER, "
                    + BSDBField.PERSON_ID + " NUMERIC, "
                    + BSDBField.BS_UUID + " VARCHAR, "
                    + BSDBField.BS_MEASURE_CONDITION + " NUMERIC, "
                    + BSDBField.BS_BLOOD_GLUCOSE + " FLOAT, "
                    + BSDBField.BS_SPORT_AMOUNT + " VARCHAR, "
                    + BSDBField.BS_MEDICINE_USED + " VARCHAR, "
                    + BSDBField.BS_INSULINE_USED + " VARCHAR, "
                    + BSDBField.BS_FOOD_EAT + " VARCHAR, "
                    + BSDBField.BS_CALORIES + " FLOAT, "
                    + BSDBField.BS_SYMPTOM + " VARCHAR, "
                    + BSDBField.BS_EXCEPTION_SIGN + " INTEGER, "
                    + BSDBField.BS_MEASURE_DATETIME + " NUMERIC,"
                    + BSDBField.BS_MODIFY_TIME + " NUMERIC, "
                    + BSDBField.BS_SYNC + " INTEGER, "
                    + BSDBField.BS_DELETE_FLAG + " NUMERIC)";

    public static final String SQL_DROP_BS_TBALE =
            "DROP TABLE IF EXISTS " + BSDBField.BS_TABLE;

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_BS_TABLE);
    }

    /**
     * Every version change drops the table and rebuilds it empty. This loses all local rows,
     * including those with BS_SYNC = 0 that were never uploaded.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DROP_BS_TBALE);
        db.execSQL(SQL_CREATE_BS_TABLE);
    }
}
