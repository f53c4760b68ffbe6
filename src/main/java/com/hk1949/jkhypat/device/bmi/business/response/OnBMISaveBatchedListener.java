/*
 * Callback reporting a batch BMI save: the saved list on success, the exception on failure.
 */
package com.hk1949.jkhypat.device.bmi.business.response;

import android.support.annotation.NonNull;

import com.hk1949.jkhypat.device.bmi.data.model.BMI;

import java.util.List;

public interface OnBMISaveBatchedListener {
    void onBMISaveBatchedSuccess(@NonNull List<BMI> bmiList);
    void onBMISaveBatchedFail(Exception e);
}
