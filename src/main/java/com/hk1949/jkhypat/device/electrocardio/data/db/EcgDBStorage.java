/*
 * Keeps records in one SQLite table keyed by ecgId. Each row stores the whole record as Gson JSON
 * beside the personIdNo and sync columns used for filtering, while the raw bytes live in one file
 * per record through EcgFileHelper. Writes replace by ecgId, and reads parse each row's JSON and
 * reload the bytes from the file, so a record read back has rawData filled. Every access goes
 * through db(), which creates the helper lazily on the application context.
 */
package com.hk1949.jkhypat.device.electrocardio.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.hk1949.jkhypat.device.electrocardio.data.file.EcgFileHelper;
import com.hk1949.jkhypat.device.electrocardio.data.model.EcgMeasureRecord;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The measurements kept on the phone: one row per record (its JSON, with the pieces), the raw
 * bytes in the record's file (EcgFileHelper). sync is 0 until the server holds the record.
 */
public class EcgDBStorage {

    private static final String TABLE = "ecg_record";
    /**
     * One helper shared by every call and guarded by db()'s class lock; it is rebuilt only when a
     * different application context arrives.
     */
    private static Helper helper;
    private static Context helperContext;

    private static synchronized SQLiteDatabase db(Context context) {
        // Compares application contexts, not the caller's own context, so activities and services
        // in one application reuse the same helper.
        if (helper == null || helperContext != context.getApplicationContext()) {
            helperContext = context.getApplicationContext();
            helper = new Helper(helperContext);
        }
        return helper.getWritableDatabase();
    }

    /**
     * Stores the record, replacing a row with the same ecgId; non-empty raw data is written to the
     * record's file, and a record whose bytes can't be written is not stored.
     */
    public static void updateMeasureRecord(Context context, EcgMeasureRecord record) {
        // A record without a path gets the default one for its ecgId, which is also the path
        // deleteMeasureRecord removes.
        if (record.getRawDataFilePath() == null) {
            record.setRawDataFilePath(EcgFileHelper.getEcgRawDataFilePath(record.getEcgId()));
        }
        // Empty rawData writes nothing, so a file already at the path is kept as it is.
        if (record.getRawData().length != 0) {
            try {
                EcgFileHelper.write(record.getRawDataFilePath(), record.getRawData());
            } catch (IOException e) {
                e.printStackTrace();
                // When the file write fails, the row is not written either: a new record is not
                // stored, and an existing row keeps its old values.
                return;
            }
        }
        ContentValues values = new ContentValues();
        values.put("ecgId", record.getEcgId());
        values.put("personIdNo", record.getPersonIdNo());
        values.put("sync", record.getSync());
        // Because rawData is transient, the JSON keeps the file path but not the bytes.
        values.put("json", new Gson().toJson(record));
        // The ecgId primary key plus CONFLICT_REPLACE make this an upsert: a second save with the
        // same ecgId replaces the earlier row instead of failing.
        db(context).insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The record with its pieces and raw bytes, or null when it is not stored.
     */
    public static EcgMeasureRecord queryMeasureRecord(Context context, String ecgId) {
        List<EcgMeasureRecord> records = query(context, "ecgId = ?", new String[]{ecgId});
        // ecgId is the primary key, so at most one row can match.
        return records.isEmpty() ? null : records.get(0);
    }

    public static List<EcgMeasureRecord> queryNotSyncRecords(Context context) {
        // The "0" is bound as text, and the sync column's integer affinity makes SQLite compare it
        // as the number 0.
        return query(context, "sync = ?", new String[]{"0"});
    }

    public static List<EcgMeasureRecord> queryNotSyncRecords(Context context, int personIdNo) {
        // The same filter narrowed to one person; queryAllMeasureRecord uses it.
        return query(context, "sync = ? and personIdNo = ?", new String[]{"0", String.valueOf(personIdNo)});
    }

    public static void deleteMeasureRecord(Context context, String ecgId) {
        db(context).delete(TABLE, "ecgId = ?", new String[]{ecgId});
        // Deletes the file at the default path for the ecgId. A missing file is not an error,
        // because File.delete then just returns false.
        new java.io.File(EcgFileHelper.getEcgRawDataFilePath(ecgId)).delete();
    }

    private static List<EcgMeasureRecord> query(Context context, String selection, String[] args) {
        List<EcgMeasureRecord> records = new ArrayList<>();
        // Reads only the json column, ordered by rowid.
        Cursor cursor = db(context).query(TABLE, new String[]{"json"}, selection, args, null, null, "rowid");
        try {
            Gson gson = new Gson();
            while (cursor.moveToNext()) {
                EcgMeasureRecord record = gson.fromJson(cursor.getString(0), EcgMeasureRecord.class);
                // A missing or unreadable file gives an empty array here rather than an exception.
                record.setRawData(EcgFileHelper.read(record.getRawDataFilePath()));
                records.add(record);
            }
        } finally {
            // The cursor is closed even when Gson throws on a malformed row.
            cursor.close();
        }
        return records;
    }

    private static class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            super(context, "ecg.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Making ecgId the primary key is what lets CONFLICT_REPLACE in updateMeasureRecord
            // replace a row by id.
            db.execSQL("create table " + TABLE + " (ecgId text primary key, personIdNo integer, sync integer, json text)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
