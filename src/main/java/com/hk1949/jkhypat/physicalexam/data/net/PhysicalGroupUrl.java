/*
 * Builds three token-bearing URLs under physicalgroup: person info, history, and one person's
 * data.
 */
package com.hk1949.jkhypat.physicalexam.data.net;

import com.hk1949.jkhypat.global.data.net.ServiceHost;

public class PhysicalGroupUrl {

    private static final String API_NAME = "physicalgroup";

    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() +
                "/HealthManagerAPI/" + API_NAME + "/";
    }

    public final static String queryPhysicalGroupPerson(String token){
        return getApiBaseUrl() + "queryPersonInfo?token=" + token;
    }

    public final static String queryHistory(String token){
        return getApiBaseUrl() + "queryHistory?token=" + token;
    }

    /**
     * The id is inserted as a path segment exactly as given, so id "12" gives
     * .../physicalgroup/queryPersonalData/12?token=...
     */
    public final static String queryGroupDetail(String id, String token) {
            return getApiBaseUrl() + "queryPersonalData/" + id + "?token=" + token;
    }
}
