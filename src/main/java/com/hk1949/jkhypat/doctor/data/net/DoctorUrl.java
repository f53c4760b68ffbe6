/*
 * Builds doctor endpoint URLs: API host + "/HealthManagerAPI/doctor/" + method name, then the id
 * as a path segment and the token as a query parameter.
 */
package com.hk1949.jkhypat.doctor.data.net;

import com.hk1949.jkhypat.global.data.net.ServiceHost;

public class DoctorUrl {
    private static final String API_NAME = "doctor";
    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/" + API_NAME + "/";
    }

    public static String getDoctorById(String token,String doctorId) {
        return getApiBaseUrl() + "getDoctorById/"+doctorId+"?token="+token;
    }
}
