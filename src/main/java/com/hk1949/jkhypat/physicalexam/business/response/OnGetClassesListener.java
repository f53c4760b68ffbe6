/*
 * Delivers a list of ExamProjectCategory classes on success, or the exception that ended the
 * request.
 */
package com.hk1949.jkhypat.physicalexam.business.response;

import com.hk1949.jkhypat.physicalexam.data.model.ExamProjectCategory;
import java.util.List;

public interface OnGetClassesListener {
    void onGetClassesSuccess(List<ExamProjectCategory> classes);

    void onGetClassesFail(Exception e);
}
