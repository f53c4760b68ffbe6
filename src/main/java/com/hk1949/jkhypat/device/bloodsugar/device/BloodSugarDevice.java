/*
 * Contract for a blood sugar meter: connect with a status listener, disconnect, and query parsed
 * readings.
 */
package com.hk1949.jkhypat.device.bloodsugar.device;

import android.content.Context;

/**
 * 血糖仪的总接口
 *
 */
public interface BloodSugarDevice
{
    void connect(Context context, OnDeviceStatusListener listener);
    void disconnect();
    void queryData(OnParseDataListener listener);
    void queryData(OnParseDataListener listener, long queryTime);
}
