/*
 * Builds the send and confirm verification-code endpoint URLs under the current ServiceHost
 * address plus "/HealthManagerAPI/verifyCode/".
 */
package com.hk1949.jkhypat.account.data.net;

import com.hk1949.jkhypat.global.data.net.ServiceHost;

public class VerifyCodeUrl {

    private static final String API_NAME = "verifyCode";

    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/" + API_NAME + "/";
    }

    public static String sendCode() {
        return getApiBaseUrl() + "sendCode";
    }

    public static String confirmCode() {
        return getApiBaseUrl() + "confirmCode";
    }

}
