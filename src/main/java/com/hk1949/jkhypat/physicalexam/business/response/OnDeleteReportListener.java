/*
 * Result of deleting a report: success carries no data, failure carries the exception.
 */
package com.hk1949.jkhypat.physicalexam.business.response;

public interface OnDeleteReportListener {
    void onDeleteReportListSuccess();

    void onDeleteReportListFail(Exception e);
}
