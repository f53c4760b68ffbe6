/*
 * Callback receiving the assessment type list, or an error; AssessRequester passes an empty list
 * rather than null.
 */
package com.hk1949.jkhypat.assessment.business.response;

import com.hk1949.jkhypat.assessment.data.model.AssessType;

import java.util.List;

public interface OnGetAssessTypeListener {

    void onGetByFilterTypeSuccess(List<AssessType> assessTypes);

    void onGetByFilterTypeFail(Exception e);
}
