/*
 * Creates the drug table in drug.db the first time the database is opened through this helper. It
 * adds two indexes, one on pinyin and one on the default order column. The schema is at version 1,
 * and onUpgrade does no work.
 */
package com.hk1949.jkhypat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hk1949.jkhypat.utils.Logger;

public class DrugDBHelper extends SQLiteOpenHelper {
    private static final boolean DEBUG = true;
    private Context mContext;
    public static final String DB_NAME = "drug.db";
    private static final int DB_VERSION = 1;
    public String DB_PATH;

    public DrugDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                         int version) {
        super(context, name, factory, version);
    }


    public DrugDBHelper(Context context) {
        this(context, DrugDBHelper.DB_NAME, null, DrugDBHelper.DB_VERSION);
        // mContext is set after this(...) returns, so only this constructor fills it; the
        // four-argument one leaves it null.
        this.mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table and both indexes are created in one transaction, so either all three exist or
        // none do.
        db.beginTransaction();
        db.execSQL("CREATE TABLE IF NOT EXISTS drug_table ("
                + " drug_name VARCHAR, drug_id INTEGER PRIMARY KEY, drug_pinyin VARCHAR,"
                + "drug_index INTEGER,drug_flag INTEGER,drug_pic VARCHAR,produce_corporation VARCHAR)");
        db.execSQL("CREATE INDEX pinyin_index ON drug_table(drug_pinyin ASC)");
        db.execSQL("CREATE INDEX default_index ON drug_table(drug_index ASC)");
        if (DEBUG)
            Logger.e("创建药品表");
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
