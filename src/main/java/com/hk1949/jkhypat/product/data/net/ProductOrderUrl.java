/*
 * Builds the URLs for order actions under the "productOrder" API. Each method joins the host, the
 * fixed prefix and the API name, puts the action and the order id into the path, then adds the
 * token as the only query parameter.
 */
package com.hk1949.jkhypat.product.data.net;

import com.hk1949.jkhypat.global.data.net.ServiceHost;

/**
 * 物品订单模块
 */
public class ProductOrderUrl {
    // 接口名
    private static final String API_NAME = "productOrder";

    // 接口主机地址
    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/" + API_NAME
                + "/";
    }

    /**
     * 确认收货
     */
    public static String ConfirmProduct(String orderIdNo, String token) {
        StringBuilder sb = new StringBuilder();
        sb.append(getApiBaseUrl());
        // The order id is a path segment, not a parameter, so id "A1" with token "t" gives
        // ".../productOrder/received/A1?token=t".
        sb.append("received/").append(orderIdNo);
        sb.append("?");
        sb.append("token=").append(token);
        return sb.toString();
    }

    /**
     * 申请退款
     */
    public static String refundProductOrder(String orderId, String token) {
        // Same shape as ConfirmProduct with the "refund" action, so id "A1" and token "t" give
        // ".../productOrder/refund/A1?token=t".
        StringBuilder sb = new StringBuilder();
        sb.append(getApiBaseUrl());
        sb.append("refund/").append(orderId);
        sb.append("?");
        sb.append("token=").append(token);
        return sb.toString();
    }
}
