/*
 * Builds the person endpoint URLs by appending a method name to the ServiceHost address plus
 * "/HealthManagerAPI/person/"; for example, login() gives host/HealthManagerAPI/person/login. The
 * host is read again on every call. The variants that take a token append it as a query parameter
 * as it stands, without encoding.
 */
package com.hk1949.jkhypat.account.data.net;

import com.hk1949.jkhypat.global.data.net.ServiceHost;

public class PersonUrl {

    private static final String API_NAME = "person";

    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/" + API_NAME + "/";
    }

    public static String login() {
        return getApiBaseUrl() + "login";
    }

    public static String loginByVerifyCode() {
        return getApiBaseUrl() + "verifyCodeLogin";
    }

    public static String getDoctors(String token) {
        return getApiBaseUrl() + "getDoctors?token=" + token;
    }

    public static String updatePersonInfo(String token) {
        return getApiBaseUrl() + "update?token=" + token;
    }
}
