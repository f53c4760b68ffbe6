/*
 * Builds the user API address for the auth call, fetching the host from ServiceHost on each call
 * and appending the token.
 */
package com.hk1949.jkhypat.global.data.net;

public class UserUrl {

    private static final String API_NAME = "user";

    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/" + API_NAME + "/";
    }

    /**
     * 提交环信用户的认证信息
     */
    public static String huanxinUserAuth(String token) {
        // Example: token "abc" gives host + "/HealthManagerAPI/user/huanxinUserAuth?token=abc".
        return getApiBaseUrl() + "huanxinUserAuth?token=" + token;
    }
}
