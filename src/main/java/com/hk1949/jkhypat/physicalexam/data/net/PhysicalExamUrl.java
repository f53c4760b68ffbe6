/*
 * Builds token-bearing URLs for orders: schools, saving, cancelling, refunding, bonus usage,
 * fetching one order and listing orders. Because API_NAME contains a slash, the base ends in
 * /HealthManagerAPI/v2/physicalOrder/.
 */
package com.hk1949.jkhypat.physicalexam.data.net;

import com.hk1949.jkhypat.global.data.net.ServiceHost;

public class PhysicalExamUrl {

    private static final String API_NAME = "v2/physicalOrder";

    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() +
                "/HealthManagerAPI/" + API_NAME + "/";
    }

    public static String getSchools(String token) {
        return getApiBaseUrl() + "getSchools?token=" + token;
    }

    public static String commitOrder(String token) {
        return getApiBaseUrl() + "save?token=" + token;
    }

    /**
     * Without an id the path ends in orderCancel/ and the token follows directly, giving
     * .../orderCancel/?token=...
     */
    public static String cancelOrder(String token) {
        return getApiBaseUrl() + "orderCancel/?token=" + token;
    }

    public static String cancelOrder(String orderId, String token) {
        return getApiBaseUrl() + "orderCancel/" + orderId + "?token=" + token;
    }

    public static String applyRefund(String token) {
        return getApiBaseUrl() + "orderRefund?token=" + token;
    }

    /**
     * Here and in getOrderById the token comes first, the reverse of cancelOrder(orderId, token).
     * Both parameters are String, so the compiler will not catch swapped arguments.
     */
    public static String getBonusOfOrder(String token, String orderIdNo) {
        return getApiBaseUrl() + "getBonusUsedOfOrder/"  + orderIdNo + "?token=" + token;
    }

    public static String getOrderById(String token, String orderIdNo) {
        return getApiBaseUrl() + "getById/" + orderIdNo + "?token=" + token;
    }

    public static String queryOrderList(String token) {
        return getApiBaseUrl() + "query?token=" + token;
    }
}
