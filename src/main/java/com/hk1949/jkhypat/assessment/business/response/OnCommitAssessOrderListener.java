/*
 * Callback for an assessment order commit, receiving the server's result or an error.
 */
package com.hk1949.jkhypat.assessment.business.response;

import com.hk1949.jkhypat.assessment.data.model.AssessResult;

public interface OnCommitAssessOrderListener {

    void onCommitAssessOrderSuccess(AssessResult assessResult);

    void onCommitAssessOrderFail(Exception e);
}
