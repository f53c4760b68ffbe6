/*
 * Builds request URLs for the bonus queries by joining the service host address, the
 * HealthManagerAPI path and a token query parameter.
 */
package com.hk1949.jkhypat.wealth.data.net;

import com.hk1949.jkhypat.global.data.net.ServiceHost;

public class ProductBonusUrl {
    private static final String API_NAME = "productBonus";

    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/" + API_NAME + "/";
    }

    public static String queryBonus(String token) {
        return getApiBaseUrl() + "queryList?token=" + token;
    }

    /**
     * Uses the bonus path directly instead of getApiBaseUrl, so it does not share the productBonus
     * segment.
     */
    public static String queryShopBonus(String token) {
        return ServiceHost.getApiHostAddress()+"/HealthManagerAPI/bonus/listProducts?token="+token;
    }
}
