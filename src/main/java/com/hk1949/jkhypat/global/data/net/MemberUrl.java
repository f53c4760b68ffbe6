/*
 * Builds the member API address for the family-member query, fetching the host from ServiceHost on
 * each call.
 */
package com.hk1949.jkhypat.global.data.net;

public class MemberUrl {

    private static final String API_NAME = "member";

    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/" + API_NAME + "/";
    }

    /**
     * 查询与此用户关联的所有用户(包括自身), 证件号放在请求体中
     */
    public static String queryFamilyMember(int memberId, String token) {
        // The member id goes in the path and the token in the query string. Example: memberId 42
        // and token "abc" give host + "/HealthManagerAPI/member/queryFamilyMember/42?token=abc".
        return getApiBaseUrl() + "queryFamilyMember/" + memberId + "?token=" + token;
    }
}
