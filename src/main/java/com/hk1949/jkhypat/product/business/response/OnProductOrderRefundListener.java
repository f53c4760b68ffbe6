/*
 * Callback pair reporting whether an order refund request succeeded or failed.
 */
package com.hk1949.jkhypat.product.business.response;

public interface OnProductOrderRefundListener {
    public void onProductOrderRefundSuccess();
    public void onProductOrderRefundFail(Exception e);
}
