/*
 * Delivers a list of Hospital entries on success, or the exception on failure.
 */
package com.hk1949.jkhypat.physicalexam.business.response;

import com.hk1949.jkhypat.global.data.model.Hospital;
import java.util.List;

public interface OnGetHospitalListener {
    void onGetHospitalSuccess(List<Hospital> hospitals);

    void onGetHospitalFail(Exception e);
}
