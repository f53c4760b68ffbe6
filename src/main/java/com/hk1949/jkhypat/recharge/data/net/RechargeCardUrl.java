/*
 * Builds recharge-card endpoint URLs by appending a path to the API host plus the fixed
 * "/HealthManagerAPI/rechargecard/" prefix.
 */
package com.hk1949.jkhypat.recharge.data.net;

import com.hk1949.jkhypat.global.data.net.ServiceHost;

public class RechargeCardUrl {

    private static final String API_NAME = "rechargecard";

    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/" + API_NAME + "/";
    }

    public static String queryCard() {
        return getApiBaseUrl() + "queryCard";
    }

    public static String bindCard(String token) {
        // The token is concatenated directly: token "abc" gives
        // ".../rechargecard/bindCard?token=abc".
        return getApiBaseUrl() + "bindCard?token=" + token;
    }

}
