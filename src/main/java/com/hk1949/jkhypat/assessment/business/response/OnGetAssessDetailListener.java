/*
 * Callback for fetching a single assessment type's detail, or the failure.
 */
package com.hk1949.jkhypat.assessment.business.response;

import com.hk1949.jkhypat.assessment.data.model.AssessType;

public interface OnGetAssessDetailListener {

    void onGetAssessDetailSuccess(AssessType assessType);

    void onGetAssessDetailFail(Exception e);
}
