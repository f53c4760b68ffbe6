/*
 * Reads and writes single boolean or String values in a named private SharedPreferences file. Each
 * call opens the file named by the caller, such as the names from SPStorageKey, so one instance
 * can serve any file.
 */
package com.hk1949.jkhypat.global.data.storage.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences存储类
 * */
public class SharedPreferencesStorage {

    /**
     * Uses commit, which writes synchronously and returns whether the write reached storage; the
     * boolean result is passed straight back.
     */
    public boolean save(Context context, String name, String key, boolean data) {

        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putBoolean(key, data);

        return editor.commit();
    }

    public boolean save(Context context, String name, String key, String data) {

        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putString(key, data);

        return editor.commit();
    }

    /**
     * defValue is returned when the key has never been stored in that file.
     */
    public boolean readBoolean(Context context, String name, String key, boolean defValue) {

        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);

        return sp.getBoolean(key, defValue);
    }

    public String readString(Context context, String name, String key, String defValue) {

        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);

        return sp.getString(key, defValue);
    }
}
