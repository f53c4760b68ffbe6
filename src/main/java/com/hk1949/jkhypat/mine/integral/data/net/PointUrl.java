/*
 * Builds the points API URLs by appending a path and the caller's token as a query parameter to
 * the host address joined with the fixed HealthManagerAPI/points base.
 */
package com.hk1949.jkhypat.mine.integral.data.net;

import com.hk1949.jkhypat.global.data.net.ServiceHost;

/**
 * 积分管理
 */
public class PointUrl {
    private static final String API_NAME = "points";

    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/" + API_NAME;
    }

    public static String queryPointRecord(String token) {
        return getApiBaseUrl() + "/record?token=" + token;
    }

    public static String queryPoint(String token) {
        return getApiBaseUrl() + "?token=" + token;
    }
}
