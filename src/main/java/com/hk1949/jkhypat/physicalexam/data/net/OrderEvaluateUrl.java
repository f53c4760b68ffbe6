/*
 * Builds the save URL of the physicalAppraise API, which examEvaluate returns with the token
 * appended as a query parameter.
 */
package com.hk1949.jkhypat.physicalexam.data.net;

import com.hk1949.jkhypat.global.data.net.ServiceHost;

public class OrderEvaluateUrl {

    private static final String API_NAME = "physicalAppraise";

    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() +
                "/HealthManagerAPI/" + API_NAME + "/";
    }

    public static String examEvaluate(String token) {
        return getApiBaseUrl() + "save?token=" + token;
    }
}
