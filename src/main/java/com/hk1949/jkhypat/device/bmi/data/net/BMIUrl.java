/*
 * Builds the bmi endpoint URLs: the current API host, then "/HealthManagerAPI/bmi/", the operation
 * name and the token as a query parameter.
 */
package com.hk1949.jkhypat.device.bmi.data.net;

import com.hk1949.jkhypat.global.data.net.ServiceHost;

public class BMIUrl {
    private static final String API_NAME = "bmi";

    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/" + API_NAME + "/";
    }

    public static String query(String token) {
        return getApiBaseUrl() + "query" + "?token=" + token;
    }

    public static String saveBatched(String token) {
        return getApiBaseUrl() + "saveBatched" + "?token=" + token;
    }
}
