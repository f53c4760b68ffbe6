/*
 * Lists what a blood pressure meter offers: connecting with a status listener, starting and
 * stopping a measurement, fetching stored records and disconnecting, with results sent to the
 * listeners passed in.
 */
package com.hk1949.jkhypat.device.bloodpressure.device;

import android.content.Context;

public interface BloodPressureDevice {
    /**
     * 连接血压计
     */
    void connect(final Context context, OnDeviceStatusListener onDeviceStatusListener);

    /**
     * 啟動測量
     */
    void startMeasure(OnParseDataListener onParseDataListener, OnMeasureErrorListener onErrorListener);


    /**
     * 结束测量
     */
    void stopMeasure();

    /**
     * 获取该血压计所有血压记录
     */
    void getAllData(OnGetAllBloodPressureListener onGetAllBloodPressureListener);

    /**
     * 断开连接
     */
    void disconnect();
}
