/*
 * Callback that receives the list of stored blood pressure records from a getAllData request, on
 * the UI thread.
 */
package com.hk1949.jkhypat.device.bloodpressure.device;

import android.support.annotation.UiThread;

import com.hk1949.jkhypat.device.bloodpressure.data.model.BloodPressure;

import java.util.List;

public interface OnGetAllBloodPressureListener {
    @UiThread
    public void onGetAllBloodPressure(List<BloodPressure> bloods);
}
