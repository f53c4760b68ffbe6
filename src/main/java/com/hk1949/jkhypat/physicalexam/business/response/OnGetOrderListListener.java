/*
 * Delivers a list of NewPhysicalExamOrder orders with a total record count, or the exception.
 */
package com.hk1949.jkhypat.physicalexam.business.response;

import com.hk1949.jkhypat.physicalexam.data.model.NewPhysicalExamOrder;
import java.util.List;

public interface OnGetOrderListListener {
    void onGetOrderListSuccess(long totalRecord, List<NewPhysicalExamOrder> orders);

    void onGetOrderListFail(Exception e);
}
