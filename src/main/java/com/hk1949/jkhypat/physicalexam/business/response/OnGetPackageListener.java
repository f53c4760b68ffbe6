/*
 * Delivers one PhysicalExamService package on success, or the exception.
 */
package com.hk1949.jkhypat.physicalexam.business.response;

import com.hk1949.jkhypat.physicalexam.data.model.PhysicalExamService;

public interface OnGetPackageListener {
    void onGetPackageSuccess(PhysicalExamService service);

    void onGetPackageFail(Exception e);
}
