/*
 * Builds the discomfort API addresses on the host from ServiceHost. Each method appends the
 * caller's token as the "token" query parameter. Example: token "abc" in getDiscomfortList gives
 * host + "/HealthManagerAPI/discomfort/queryList?token=abc".
 */
package com.hk1949.jkhypat.home.discomfort;

import com.hk1949.jkhypat.global.data.net.ServiceHost;

/**
 * 身体不适: 不适字典和不适记录
 */
public class DiscomfortURL {

    private static final String API_NAME = "discomfort";

    /**
     * The host is fetched from ServiceHost on every call, so each address follows the current
     * "api_host" setting.
     */
    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/" + API_NAME + "/";
    }

    /**
     * 保存一条不适记录 {personIdNo, discomfort, associateDisease, remark, modifyPerson}
     */
    public static String getSaveDiscomfort(String token) {
        return getApiBaseUrl() + "save?token=" + token;
    }

    /**
     * 不适症状和相关疾病字典 (GET)
     */
    public static String getDiscomfortDict(String token) {
        return getApiBaseUrl() + "queryDict?token=" + token;
    }

    /**
     * 按身体部位分组的不适字典 (GET)
     */
    public static String getNewDiscomfortDict(String token) {
        return getApiBaseUrl() + "queryDictByPart?token=" + token;
    }

    /**
     * 查询不适记录 {personIdNo, pageNo, pageCount}
     */
    public static String getDiscomfortList(String token) {
        return getApiBaseUrl() + "queryList?token=" + token;
    }
}
