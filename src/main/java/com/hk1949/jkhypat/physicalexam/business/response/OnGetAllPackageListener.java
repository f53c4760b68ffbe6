/*
 * Delivers a list of PhysicalExamService packages together with a total record count, or the
 * exception on failure.
 */
package com.hk1949.jkhypat.physicalexam.business.response;

import com.hk1949.jkhypat.physicalexam.data.model.PhysicalExamService;
import java.util.List;

public interface OnGetAllPackageListener {
    void onGetAllPackageSuccess(long totalRecord, List<PhysicalExamService> packages);

    void onGetAllPackageFail(Exception e);
}
