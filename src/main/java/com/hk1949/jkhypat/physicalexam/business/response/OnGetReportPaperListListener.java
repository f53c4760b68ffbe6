/*
 * Delivers the report paper's sections as DictPhysicalGroup entries, or the exception on failure.
 */
package com.hk1949.jkhypat.physicalexam.business.response;

import com.hk1949.jkhypat.physicalexam.data.model.DictPhysicalGroup;

import java.util.List;

public interface OnGetReportPaperListListener {
    void onGetReportPaperListSuccess(List<DictPhysicalGroup> groups);

    void onGetReportPaperListFail(Exception e);
}
