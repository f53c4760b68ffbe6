/*
 * UI-thread callbacks for a live measurement: start, stop, low battery, each current pressure
 * reading, and the final systolic, diastolic and pulse values.
 */
package com.hk1949.jkhypat.device.bloodpressure.device;

import android.support.annotation.UiThread;

/**
 * 血压计返回信息的解析接口，实现此接口可以获得血压计测量状况
 */
public interface OnParseDataListener {

    @UiThread
    void onMeasureFinish(int highValue, int lowValue, int heartRate);

    @UiThread
    void onMeasureStart();

    @UiThread
    void onMeasureStop();

    @UiThread
    void onLowPower();

    @UiThread
    void onMeasureResult(int currentResult);
}
