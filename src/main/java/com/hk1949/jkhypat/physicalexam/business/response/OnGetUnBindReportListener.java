/*
 * Delivers the list of UnBindExamReport reports on success, or the exception on failure.
 */
package com.hk1949.jkhypat.physicalexam.business.response;

import com.hk1949.jkhypat.physicalexam.data.model.UnBindExamReport;

import java.util.List;

public interface OnGetUnBindReportListener {
    void onGetUnAttachReportSuccess(List<UnBindExamReport> reports);

    void onGetUnAttachReportFail(Exception e);
}
