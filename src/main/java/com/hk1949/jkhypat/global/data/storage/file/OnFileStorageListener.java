package com.hk1949.jkhypat.global.data.storage.file;

/**
 * 本地文件存储或读取监听
 * */
public interface OnFileStorageListener {

    /**
     * 存储或读取成功
     * @param data 存储成功时为null
     * */
    void onFileSuccess(byte[] data);

    /**
     * 存储或读取失败
     * @param e 异常类
     * */
    void onFileFail(Exception e);
}
