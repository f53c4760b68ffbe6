/*
 * Callback for a doctor list request: either the doctors or the failure's exception.
 */
package com.hk1949.jkhypat.global.business.response;

import com.hk1949.jkhypat.bean.DoctorBean;

import java.util.List;

public interface OnGetDoctorsListener {
    void onGetDoctorsSuccess(List<DoctorBean> doctors);
    void onGetDoctorsFail(Exception exception);
}
