/*
 * Receives parsed OrderDetailTransport details on success, or an exception when the tracking query
 * fails.
 */
package com.hk1949.jkhypat.product.business.response;

import com.hk1949.jkhypat.product.data.mode.OrderDetailTransport;

public interface OnProductOrderTransportListener {
    public void onProductOrderTransportSuccess(OrderDetailTransport orderDetailTransport);
    public void onProductOrderTransportFail(Exception e);

}
