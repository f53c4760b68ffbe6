/*
 * Delivers a group's detail as a list of Hospital entries, or the exception.
 */
package com.hk1949.jkhypat.physicalexam.business.response;

import com.hk1949.jkhypat.global.data.model.Hospital;
import java.util.List;

public interface OnGetGroupDetailListener {
    void onGetGroupDetailSuccess(List<Hospital> hospitals);

    void onGetGroupDetailFail(Exception e);
}
