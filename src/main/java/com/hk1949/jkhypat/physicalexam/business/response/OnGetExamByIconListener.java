/*
 * Delivers CatesExamCode items looked up by icon, or the exception on failure.
 */
package com.hk1949.jkhypat.physicalexam.business.response;

import com.hk1949.jkhypat.physicalexam.data.model.CatesExamCode;
import java.util.List;

public interface OnGetExamByIconListener {
    void onGetExamByIconSuccess(List<CatesExamCode> codes);

    void onGetExamByIconFail(Exception e);
}
