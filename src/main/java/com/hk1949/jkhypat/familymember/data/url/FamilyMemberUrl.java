/*
 * Builds the family API addresses from the configured host plus a fixed path. The token is
 * appended as a query parameter with no encoding, so a token containing & or # would alter the
 * URL.
 */
package com.hk1949.jkhypat.familymember.data.url;

import com.hk1949.jkhypat.global.data.net.ServiceHost;

public class FamilyMemberUrl {
    private static final String API_NAME = "family";

    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/family/";
    }

    /**
     * 根据户主编号查询
     * @param personId
     * @param token
     * @return
     */
    public static String queryFamliyMembers(int personId, String token) {
        // For example, personId 12 and token "t" give the host followed by
        // /HealthManagerAPI/family/queryMembers/12?token=t.
        return getApiBaseUrl() + "queryMembers/" + personId+ "?token=" + token;
    }


    /**
     * 删除家庭成员
     * @param familyId
     * @param token
     * @return
     */
    public static String deleteFamilyMember(int familyId, String token) {

        return getApiBaseUrl() + "delete/" + familyId + "?token=" + token;
    }

    /**
     * 添加/修改家庭成员
     * @param token
     * @return
     */
    public static String updateFamilyMember(String token) {

        return getApiBaseUrl() + "updateMember?token=" + token;
    }
}
