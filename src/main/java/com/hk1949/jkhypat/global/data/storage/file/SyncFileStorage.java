package com.hk1949.jkhypat.global.data.storage.file;

import com.hk1949.baselib.file.FileStorage;

import java.io.Serializable;

/**
 * 文件存储类
 * */
public class SyncFileStorage {

    /**
     * 同步调用存储对象
     * @param path 文件路径
     * @param obj 文件对象
     * */
    public boolean saveObject(String path, Serializable obj) {
        // Runs on the calling thread.
        return FileStorage.save(path, obj);
    }

    public Object readObject(String path) {
        return FileStorage.readObject(path);
    }
}
