/*
 * Callback pair for the measurement query: on success it gets the fetched records, never null
 * because the requester swaps in an empty list; on failure it gets a transport or server error.
 */
package com.hk1949.jkhypat.device.bloodpressure.business.response;

import android.support.annotation.NonNull;

import com.hk1949.jkhypat.device.bloodpressure.data.model.BloodPressure;

import java.util.List;

public interface OnGetBloodPressureMeasureListener {
    void onGetBloodPressureMeasureSuccess(@NonNull List<BloodPressure> bloodPressureList);

    void onGetBloodPressureMeasureFail(Exception error);
}
