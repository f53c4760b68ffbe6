/*
 * Result of saving a report: bare success, or failure with the exception.
 */
package com.hk1949.jkhypat.physicalexam.business.response;

public interface OnSaveReportListener {
    void onSaveReportSuccess();

    void onSaveReportFail(Exception e);
}
