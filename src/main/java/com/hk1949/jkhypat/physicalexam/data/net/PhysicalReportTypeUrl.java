/*
 * Builds the getArchiveType URL of the archive API, appending the token as a query parameter
 * exactly as passed.
 */
package com.hk1949.jkhypat.physicalexam.data.net;

import com.hk1949.jkhypat.global.data.net.ServiceHost;

public class PhysicalReportTypeUrl {

    private static final String API_NAME = "archive";

    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() +
                "/HealthManagerAPI/" + API_NAME + "/";
    }

    public static String queryArchiveType(String token) {
        return getApiBaseUrl() + "getArchiveType?token=" + token;
    }
}
