/*
 * Callback for a scan result; the device passed in may be null.
 */
package com.hk1949.jkhypat.device.bloodpressure.device;

import android.support.annotation.Nullable;

/**
 * 扫描血压计接口
 */
public interface OnScanBloodPressureDeviceListener {

    void onScanDevice(@Nullable BloodPressureDevice device);
}
