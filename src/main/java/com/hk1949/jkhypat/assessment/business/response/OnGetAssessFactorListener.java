/*
 * Callback receiving an assessment factor list, or an error; AssessRequester passes an empty list
 * rather than null.
 */
package com.hk1949.jkhypat.assessment.business.response;

import com.hk1949.jkhypat.assessment.data.model.AssessFactor;

import java.util.List;

public interface OnGetAssessFactorListener {

    void onGetAssessFactorSuccess(List<AssessFactor> factors);

    void onGetAssessFactorFail(Exception e);
}
