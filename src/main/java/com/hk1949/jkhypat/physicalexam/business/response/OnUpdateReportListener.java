/*
 * Result of updating a report: bare success, or failure with the exception.
 */
package com.hk1949.jkhypat.physicalexam.business.response;

public interface OnUpdateReportListener {
    void onUpdateReportSuccess();

    void onUpdateReportFail(Exception e);
}
