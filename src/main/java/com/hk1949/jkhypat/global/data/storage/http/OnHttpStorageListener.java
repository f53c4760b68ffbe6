package com.hk1949.jkhypat.global.data.storage.http;

/**
 * Http 监听
 * */
public interface OnHttpStorageListener {

    /**
     * Http 成功
     * @param data 数据结果结构化字符串
     * */
    void onHttpSuccess(String data);

    /**
     * Http失败
     * @param e 失败原因
     * */
    void onHttpFail(Exception e);
}
