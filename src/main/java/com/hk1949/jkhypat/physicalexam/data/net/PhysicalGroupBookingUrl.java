/*
 * Builds the queryList URL of the physicalgroupbooking API with the token as a query parameter.
 * The method is final static, so a subclass cannot hide it.
 */
package com.hk1949.jkhypat.physicalexam.data.net;

import com.hk1949.jkhypat.global.data.net.ServiceHost;

public class PhysicalGroupBookingUrl {

    private static final String API_NAME = "physicalgroupbooking";

    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() +
                "/HealthManagerAPI/" + API_NAME + "/";
    }

    public final static String queryPhysicalBooking(String token){
        return getApiBaseUrl() + "queryList?token=" + token;
    }
}
