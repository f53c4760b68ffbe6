/*
 * Builds the location searchCity URL. Unlike the token methods elsewhere, it appends no query
 * string.
 */
package com.hk1949.jkhypat.physicalexam.data.net;

import com.hk1949.jkhypat.global.data.net.ServiceHost;

public class LocationUrl {

    private static final String API_NAME = "location";

    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() +
                "/HealthManagerAPI/" + API_NAME + "/";
    }

    public static String searchCity() {
        return getApiBaseUrl() + "searchCity";
    }
}
