/*
 * Delivers one NewPhysicalExamOrder on success, or the exception on failure.
 */
package com.hk1949.jkhypat.physicalexam.business.response;

import com.hk1949.jkhypat.physicalexam.data.model.NewPhysicalExamOrder;

public interface OnGetOrderListener {
    void onGetOrderSuccess(NewPhysicalExamOrder order);

    void onGetOrderFail(Exception e);
}
