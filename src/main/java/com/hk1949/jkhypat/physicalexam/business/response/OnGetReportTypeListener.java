/*
 * Delivers a list of ReportType entries on success, or the exception on failure.
 */
package com.hk1949.jkhypat.physicalexam.business.response;

import com.hk1949.jkhypat.physicalexam.data.model.ReportType;

import java.util.List;

public interface OnGetReportTypeListener {
    void onGetReportTypeSuccess(List<ReportType> types);

    void onGetReportTypeFail(Exception e);
}
