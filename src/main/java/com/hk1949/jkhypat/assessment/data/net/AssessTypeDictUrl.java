/*
 * Builds the two assessTypeDict URLs, the list of types and one type's detail, from a shared base
 * made of the API host, the HealthManagerAPI path and the API name.
 */
package com.hk1949.jkhypat.assessment.data.net;

import com.hk1949.jkhypat.global.data.net.ServiceHost;

public class AssessTypeDictUrl {

    private static final String API_NAME = "assessTypeDict";

    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/" + API_NAME + "/";
    }

    /**
     * 评估类型列表
     */
    public static String getAssessList() {
        return getApiBaseUrl() + "queryList";
    }

    /**
     * 评估类型详情(简介, 科普, 专家团队)
     */
    public static String getAssessDetail(int assessTypeId) {
        // The id is a path segment: id 3 gives .../assessTypeDict/detail/3.
        return getApiBaseUrl() + "detail/" + assessTypeId;
    }
}
