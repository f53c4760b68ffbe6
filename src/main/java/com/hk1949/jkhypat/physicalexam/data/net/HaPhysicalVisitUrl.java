/*
 * Builds two token-bearing URLs under haPhysicalVisit: one lists hospital physical reports and one
 * attaches hospital reports. PhysicalReportUrl uses the same API name, so both classes build URLs
 * under one base path.
 */
package com.hk1949.jkhypat.physicalexam.data.net;

import com.hk1949.jkhypat.global.data.net.ServiceHost;

public class HaPhysicalVisitUrl {

    private static final String API_NAME = "haPhysicalVisit";

    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() +
                "/HealthManagerAPI/" + API_NAME + "/";
    }

    public static String queryUnAttachReports(String token) {
        return getApiBaseUrl() + "queryHospitalPhysicalReportList?token=" + token;
    }

    public static String attachHospitalReports(String token) {
        return getApiBaseUrl() + "attachHospitalReports?token=" + token;
    }
}
