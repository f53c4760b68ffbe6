/*
 * Delivers a list of OrderCancelReason entries on success, or the exception when fetching them
 * fails.
 */
package com.hk1949.jkhypat.physicalexam.business.response;

import com.hk1949.jkhypat.physicalexam.data.model.OrderCancelReason;
import java.util.List;

public interface OnCancelOrderReasonListener {
    void onCancelOrderReasonSuccess(List<OrderCancelReason> reasons);

    void onCancelOrderReasonFail(Exception e);
}
