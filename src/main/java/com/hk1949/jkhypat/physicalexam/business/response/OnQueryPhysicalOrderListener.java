/*
 * Delivers the queried NewPhysicalExamOrder, or the exception on failure.
 */
package com.hk1949.jkhypat.physicalexam.business.response;

import com.hk1949.jkhypat.physicalexam.data.model.NewPhysicalExamOrder;

public interface OnQueryPhysicalOrderListener {
    void onQuerySuccess(NewPhysicalExamOrder order);

    void onQueryFail(Exception e);
}
