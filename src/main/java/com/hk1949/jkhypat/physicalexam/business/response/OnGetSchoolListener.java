/*
 * Delivers a list of School entries on success, or the exception.
 */
package com.hk1949.jkhypat.physicalexam.business.response;

import com.hk1949.jkhypat.physicalexam.data.model.School;
import java.util.List;

public interface OnGetSchoolListener {
    void onGetSchoolSuccess(List<School> schools);

    void onGetSchoolFail(Exception e);
}
