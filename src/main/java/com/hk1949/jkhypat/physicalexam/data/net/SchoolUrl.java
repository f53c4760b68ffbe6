/*
 * Builds the school queryList URL with no token. It is separate from PhysicalExamUrl.getSchools,
 * which points at v2/physicalOrder and carries a token.
 */
package com.hk1949.jkhypat.physicalexam.data.net;

import com.hk1949.jkhypat.global.data.net.ServiceHost;

public class SchoolUrl {

    private static final String API_NAME = "school";

    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() +
                "/HealthManagerAPI/" + API_NAME + "/";
    }

    public static String getSchools() {
        return getApiBaseUrl() + "queryList";
    }
}
