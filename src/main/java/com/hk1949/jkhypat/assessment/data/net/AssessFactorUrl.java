/*
 * Builds the assessFactor query URL on the API host, under the HealthManagerAPI path.
 */
package com.hk1949.jkhypat.assessment.data.net;

import com.hk1949.jkhypat.global.data.net.ServiceHost;

public class AssessFactorUrl {

    private static final String API_NAME = "assessFactor";

    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/" + API_NAME + "/";
    }

    /**
     * 某一评估类型的全部指标(问题)
     */
    public static String getAssessFactor(int factorType) {
        // The type goes in as a path segment: type 1 gives .../assessFactor/queryByType/1.
        return getApiBaseUrl() + "queryByType/" + factorType;
    }
}
