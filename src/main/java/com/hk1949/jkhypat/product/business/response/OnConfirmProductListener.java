/*
 * Callback pair for order confirmation: success carries no data, failure an exception.
 */
package com.hk1949.jkhypat.product.business.response;

public interface OnConfirmProductListener {
    void onConfirmProductSuccess();
    public void onConfirmProductFail(Exception e);
}
