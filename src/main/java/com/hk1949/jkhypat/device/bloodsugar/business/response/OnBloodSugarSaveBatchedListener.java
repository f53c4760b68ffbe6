/*
 * Callback pair for a batch upload: success gets the server's returned records as a non-null list,
 * failure gets the error.
 */
package com.hk1949.jkhypat.device.bloodsugar.business.response;

import android.support.annotation.NonNull;

import com.hk1949.jkhypat.device.bloodsugar.data.model.BloodSugar;

import java.util.List;

public interface OnBloodSugarSaveBatchedListener {
    void onBloodSugarSaveBatchedSuccess(@NonNull List<BloodSugar> bloodSugars);

    void onBloodSugarSaveBatchedFail(Exception error);
}
