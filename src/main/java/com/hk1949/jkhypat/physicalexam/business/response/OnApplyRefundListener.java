/*
 * Callback of a refund application: success carries nothing, failure carries the exception.
 */
package com.hk1949.jkhypat.physicalexam.business.response;

public interface OnApplyRefundListener {
    void onApplyRefundSuccess();

    void onApplyRefundFail(Exception e);
}
