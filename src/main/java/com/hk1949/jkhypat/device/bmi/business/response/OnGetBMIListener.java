/*
 * Callback delivering fetched BMI records as a list, or the exception when fetching fails.
 */
package com.hk1949.jkhypat.device.bmi.business.response;

import android.support.annotation.NonNull;

import com.hk1949.jkhypat.device.bmi.data.model.BMI;

import java.util.List;

public interface OnGetBMIListener {
    void onGetBMISuccess(@NonNull List<BMI> bmiList);
    void onGetBMIFail(Exception e);
}
