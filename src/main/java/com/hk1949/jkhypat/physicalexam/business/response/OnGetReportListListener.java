/*
 * Delivers a list of HealthReport entries on success, or the exception on failure.
 */
package com.hk1949.jkhypat.physicalexam.business.response;

import com.hk1949.jkhypat.physicalexam.data.model.HealthReport;

import java.util.List;

public interface OnGetReportListListener {
    void onGetReportListSuccess(List<HealthReport> reports);

    void onGetReportListFail(Exception e);
}
