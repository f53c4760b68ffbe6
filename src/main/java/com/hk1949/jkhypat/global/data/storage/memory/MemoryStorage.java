package com.hk1949.jkhypat.global.data.storage.memory;

import android.support.annotation.Nullable;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * memory storage, 用于在activity间或fragment间传递大数据<br/>
 * memory storage.
 */
public class MemoryStorage {

    private static final String TAG = "MemoryStorage";

    private MemoryStorage() {
    }

    private static MemoryStorage instance;

    /**
     * Lazily created, but all data lives in the static map, so every caller shares the same
     * entries.
     */
    public static MemoryStorage getInstance() {
        if (instance == null) {
            synchronized (MemoryStorage.class) {
                if (instance == null) {
                    instance = new MemoryStorage();
                }
            }
        }
        return instance;
    }

    /**
     * A plain HashMap with no locking. Entries stay until release is called or the process ends.
     */
    private static Map<String, Object> storedDatas = new HashMap<>();

    /**
     * store data to memory. put data with the same key will override the old value,
     * a null value removes the key.
     */
    public void save(String key, Object value) {
        // Overwriting only logs a warning; the new value still replaces the old one.
        if (storedDatas.containsKey(key)) {
            Log.w(TAG, "this key has been used! key: " + key);
        }

        if (value == null) {
            storedDatas.remove(key);
        } else {
            storedDatas.put(key, value);
        }
    }

    @Nullable
    public Object read(String key) {
        Object result;
        // A missing key logs a warning and returns null.
        if (storedDatas.containsKey(key)) {
            result = storedDatas.get(key);
        } else {
            Log.w(TAG, "can not find value that matchs this key! key: " + key);
            result = storedDatas.get(key);
        }
        return result;
    }

    /**
     * should not release storage, until application successfully exit
     */
    public void release() {
        Log.w(TAG, "release memory!");
        // Clears the data for every caller, because the map is shared.
        storedDatas.clear();
    }
}
