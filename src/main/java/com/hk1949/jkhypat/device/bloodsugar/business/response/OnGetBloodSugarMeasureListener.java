/*
 * Callback pair for fetching measurements: success gets a non-null, possibly empty list, failure
 * gets the cause.
 */
package com.hk1949.jkhypat.device.bloodsugar.business.response;

import android.support.annotation.NonNull;

import com.hk1949.jkhypat.device.bloodsugar.data.model.BloodSugar;

import java.util.List;

public interface OnGetBloodSugarMeasureListener {
    void onGetBloodSugarMeasureSuccess(@NonNull List<BloodSugar> measures);

    void onGetBloodSugarMeasureFail(Exception error);
}
