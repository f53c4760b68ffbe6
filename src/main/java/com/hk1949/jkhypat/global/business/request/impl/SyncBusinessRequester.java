/*
 * Wraps three local stores behind one object: named SharedPreferences files, the process-wide
 * MemoryStorage singleton and serialized objects in files at given paths. Every method passes its
 * arguments straight to the store and returns that store's result.
 */
package com.hk1949.jkhypat.global.business.request.impl;

import android.content.Context;

import com.hk1949.jkhypat.global.data.storage.file.SyncFileStorage;
import com.hk1949.jkhypat.global.data.storage.memory.MemoryStorage;
import com.hk1949.jkhypat.global.data.storage.sharedpreferences.SharedPreferencesStorage;

import java.io.Serializable;

/**
 * The synchronous half of a BusinessRequester: values in SharedPreferences, in memory and in
 * files.
 */
public class SyncBusinessRequester {

    /**
     * Each requester has its own store objects, but the memory methods all go to one shared
     * MemoryStorage instance.
     */
    private final SharedPreferencesStorage sharedPreferencesStorage = new SharedPreferencesStorage();
    private final SyncFileStorage fileStorage = new SyncFileStorage();

    /**
     * Returns the store's success flag for the write.
     */
    public boolean saveToSharedPreferences(Context context, String name, String key, boolean data) {
        return sharedPreferencesStorage.save(context, name, key, data);
    }

    public boolean saveToSharedPreferences(Context context, String name, String key, String data) {
        return sharedPreferencesStorage.save(context, name, key, data);
    }

    /**
     * defValue comes back when the file has no value under the key.
     */
    public boolean readBooleanFromSharedPreferences(Context context, String name, String key, boolean defValue) {
        return sharedPreferencesStorage.readBoolean(context, name, key, defValue);
    }

    public String readStringFromSharedPreferences(Context context, String name, String key, String defValue) {
        return sharedPreferencesStorage.readString(context, name, key, defValue);
    }

    /**
     * A null value removes the key.
     */
    public void saveToMemory(String key, Object value) {
        // Values are shared across all requesters, so any key saved here can be read or
        // overwritten by any of them.
        MemoryStorage.getInstance().save(key, value);
    }

    public Object readFromMemory(String key) {
        return MemoryStorage.getInstance().read(key);
    }

    public boolean saveToFile(String path, Serializable data) {
        return fileStorage.saveObject(path, data);
    }

    /**
     * Returns a plain Object, which the caller casts to the type it saved.
     */
    public Object readObjectFromFile(String path) {
        return fileStorage.readObject(path);
    }
}
