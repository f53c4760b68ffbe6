/*
 * Builds the queryGroups URL: the ServiceHost API address, then /HealthManagerAPI/dicPhysical/,
 * with the token appended as a query parameter exactly as passed.
 */
package com.hk1949.jkhypat.physicalexam.data.net;

import com.hk1949.jkhypat.global.data.net.ServiceHost;

public class DicPhysicalUrl {

    private static final String API_NAME = "dicPhysical";

    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() +
                "/HealthManagerAPI/" + API_NAME + "/";
    }

    public static String queryDicPhysical(String token) {
        return getApiBaseUrl() + "queryGroups?token=" + token;
    }
}
