/*
 * Builds blood sugar API URLs by joining the service host address, the fixed
 * "/HealthManagerAPI/bloodSugar/" path, an action name and the token as a query parameter.
 */
package com.hk1949.jkhypat.device.bloodsugar.data.net;

import com.hk1949.jkhypat.global.data.net.ServiceHost;

public class BloodSugarUrl {
    private static final String API_NAME = "bloodSugar";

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
