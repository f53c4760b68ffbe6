/*
 * Delivers one HealthReport with its detail, or the exception on failure.
 */
package com.hk1949.jkhypat.physicalexam.business.response;

import com.hk1949.jkhypat.physicalexam.data.model.HealthReport;

public interface OnGetReportDetailListener {
    void onGetReportDetailSuccess(HealthReport report);

    void onGetReportDetailFail(Exception e);
}
