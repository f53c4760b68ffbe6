/*
 * Callback pair for a doctor lookup: success may carry a null bean, and failure carries the cause.
 */
package com.hk1949.jkhypat.doctor.business.response;

import android.support.annotation.Nullable;

import com.hk1949.jkhypat.bean.DoctorBean;

public interface OnGetDoctorListener {
    void onGetDoctorSuccess(@Nullable DoctorBean doctorBean);

    void onGetDoctorFail(Exception e);
}
