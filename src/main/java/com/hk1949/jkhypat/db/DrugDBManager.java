/*
 * Reads the drug table from drug.db. It gives a total row count, a map from each first pinyin
 * letter to a list position for a letter index, and a single drug looked up by its position. The
 * database is opened directly by file name, not through DrugDBHelper, so this class never creates
 * the table. close and closeDB do the same thing.
 */
package com.hk1949.jkhypat.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hk1949.jkhypat.bean.DrugBean;
import com.hk1949.jkhypat.utils.Logger;

import java.util.HashMap;

public class DrugDBManager {
    private SQLiteDatabase db;
    private Context mContext;

    public DrugDBManager(Context context) {
        this.mContext = context;
        db = mContext.openOrCreateDatabase(DrugDBHelper.DB_NAME,
                Context.MODE_PRIVATE, null);
    }

    private Cursor getCursor(String sql) {
        return db.rawQuery(sql, null);
    }

    public Cursor getCursor(String table, String[] columns, String selection,
                            String[] selectionArgs, String groupBy, String having,
                            String orderBy) {
        return db.query(table, columns, selection, selectionArgs, groupBy,
                having, orderBy);
    }

    public void closeDB() {
        db.close();
    }

    /**
     * Returns -1 only if the count query yields no row; the count is read back as text and parsed.
     */
    public int getTotalCount() {
        int ret = -1;

        String sql = "SELECT COUNT(*) AS TOTALCOUNT FROM " + DrugDBField.DRUG_TABLE_NAME;

        Cursor c = getCursor(sql);
        if (c.moveToNext()) {
            ret = Integer.parseInt(c.getString(c.getColumnIndex("TOTALCOUNT")));
            c.close();
        } else {
            c.close();
        }
        return ret;
    }

    /**
     * Only rows with drug_flag 1 count. Rows come in pinyin order and later puts overwrite earlier
     * ones, so each letter keeps the drug_index of its last row: with "amoxilin" at index 3 and
     * "aspirin" at 7, "a" maps to 7.
     */
    public HashMap<String, Integer> queryFirstSectionSet() {
        HashMap<String, Integer> indexs = new HashMap<>();
        String sql = "select " + DrugDBField.DRUG_PINYIN + "," + DrugDBField.DRUG_INDEX + " from " + DrugDBField.DRUG_TABLE_NAME + " where " +
                DrugDBField.DRUG_FLAG + " = 1 order by " + DrugDBField.DRUG_PINYIN;
        Cursor c = getCursor(sql);
        String pinyin;
        String firstSection;
        int index;
        while (c.moveToNext()) {
            pinyin = c.getString(c.getColumnIndex(DrugDBField.DRUG_PINYIN));
            index = c.getInt(c.getColumnIndex(DrugDBField.DRUG_INDEX));
            firstSection = String.valueOf(pinyin.charAt(0));
            indexs.put(firstSection, index);
            Logger.e("char " + firstSection + " , index " + index);
        }
        c.close();
        return indexs;
    }

    /**
     * Returns null when no row has that drug_index; if several rows match, only the first is read.
     * drug_index and drug_flag are not copied into the bean.
     */
    public DrugBean queryDrugByDefaultIndex(int position) {
        DrugBean bean = null;
        String sql = "SELECT * FROM " + DrugDBField.DRUG_TABLE_NAME + " where "
                + DrugDBField.DRUG_INDEX + " = " + position;
        Cursor c = getCursor(sql);
        if (c.moveToNext()) {
            bean = new DrugBean();
            bean.setPinyin(c.getString(c.getColumnIndex(DrugDBField.DRUG_PINYIN)));
            bean.setDrugIdNo(c.getInt(c.getColumnIndex(DrugDBField.DRUG_ID)));
            bean.setDrugName(c.getString(c.getColumnIndex(DrugDBField.DRUG_NAME)));
            bean.setProduceCorporation(c.getString(c.getColumnIndex(DrugDBField.ProduceCorporation)));
            bean.setDrugPic(c.getString(c.getColumnIndex(DrugDBField.DRUG_PIC)));
        }
        c.close();

        return bean;
    }


    public void close() {
        db.close();
    }

}
