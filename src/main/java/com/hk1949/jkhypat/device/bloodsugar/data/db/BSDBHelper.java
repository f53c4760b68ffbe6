package com.hk1949.jkhypat.device.bloodsugar.data.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class BSDBHelper extends SQLiteOpenHelper {
    private Context mContext;

    // 数据库版本号
    private static final int DB_VERSION = 2;

    public BSDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public BSDBHelper(Context context) {
        // Opens BSDBField.DB_NAME at DB_VERSION; raising DB_VERSION makes existing installs run
        // onUpgrade on the next open.
        this(context, BSDBField.DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    /**
     * No column is a key or unique, so duplicate BS_ID or BS_UUID values can coexist; lookups by
     * id take the first match.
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
     * Every version change rebuilds the table and copies over the columns both versions share,
     * so local rows, including those with BS_SYNC = 0 that were never uploaded, are kept.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String oldTable = BSDBField.BS_TABLE + "_old";
        List<String> oldColumns = getColumns(db, BSDBField.BS_TABLE);
        if (oldColumns.isEmpty()) {
            db.execSQL(SQL_CREATE_BS_TABLE);
            return;
        }
        // Clears any leftover copy so the rename below cannot fail on an existing name.
        db.execSQL("DROP TABLE IF EXISTS " + oldTable);
        db.execSQL("ALTER TABLE " + BSDBField.BS_TABLE + " RENAME TO " + oldTable);
        db.execSQL(SQL_CREATE_BS_TABLE);
        // Keeps the new schema's columns that also existed before, in new-schema order. For old A,
        // B, C and new A, B, D, only A and B are copied and D starts as NULL.
        List<String> common = getColumns(db, BSDBField.BS_TABLE);
        common.retainAll(oldColumns);
        if (!common.isEmpty()) {
            String cols = TextUtils.join(", ", common);
            db.execSQL("INSERT INTO " + BSDBField.BS_TABLE + " (" + cols + ") SELECT " + cols
                    + " FROM " + oldTable);
        }
        db.execSQL("DROP TABLE " + oldTable);
    }

    private static List<String> getColumns(SQLiteDatabase db, String table) {
        List<String> columns = new ArrayList<String>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        } finally {
            cursor.close();
        }
        return columns;
    }
}
