/*
 * Builds the assessOrder commit URL on the API host, under the HealthManagerAPI path.
 */
package com.hk1949.jkhypat.assessment.data.net;

import com.hk1949.jkhypat.global.data.net.ServiceHost;

public class AssessOrderUrl {

    private static final String API_NAME = "assessOrder";

    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/" + API_NAME + "/";
    }

    /**
     * 提交评估问卷, 返回评估结果
     */
    public static String commitAssessOrder(String token) {
        // The token is appended to the query string exactly as given, with no encoding.
        return getApiBaseUrl() + "commit?token=" + token;
    }
}
