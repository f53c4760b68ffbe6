/*
 * Delivers the item list as CatesExamCode entries, or the exception on failure.
 */
package com.hk1949.jkhypat.physicalexam.business.response;

import com.hk1949.jkhypat.physicalexam.data.model.CatesExamCode;
import java.util.List;

public interface OnGetItemListListener {
    void onGetItemListSuccess(List<CatesExamCode> codes);

    void onGetItemListFail(Exception e);
}
