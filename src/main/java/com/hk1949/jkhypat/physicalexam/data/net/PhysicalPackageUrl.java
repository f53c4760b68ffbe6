/*
 * Builds physicalPackage URLs. The fetch-by-id and plain query URLs end without a query string,
 * while the recommend-group, present-group and recalculate URLs append the token.
 */
package com.hk1949.jkhypat.physicalexam.data.net;

import com.hk1949.jkhypat.global.data.net.ServiceHost;

public class PhysicalPackageUrl {

    private static final String API_NAME = "physicalPackage";

    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() +
                "/HealthManagerAPI/" + API_NAME + "/";
    }

    /**
     * serviceIdNo is the final path segment, so "5" gives .../physicalPackage/getById/5.
     */
    public static String queryPhysicalPackageById(String token, String serviceIdNo) {
        return getApiBaseUrl() + "getById/" + serviceIdNo;
    }

    public static String queryPhysicalPackage() {
        return getApiBaseUrl() + "query";
    }

    /**
     * The recommend-group and present-group URLs differ only in their path word.
     */
    public static String queryRecommendGroup(String token) {
        return getApiBaseUrl() + "queryRecommendGroup?token=" + token;
    }
    public static String queryPresentGroup(String token) {
        return getApiBaseUrl() + "queryPresentGroup?token=" + token;
    }

    public static String reCalPackagePrice(String token) {
        return getApiBaseUrl() + "recalculate?token=" + token;
    }
}
