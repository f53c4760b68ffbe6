/*
 * Builds the dictionary query address on the HealthManagerAPI host, fetching the host from
 * ServiceHost on each call.
 */
package com.hk1949.jkhypat.global.data.net;

public class SysDictUrl {

    private static final String API_NAME = "sysDict";

    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/" + API_NAME + "/";
    }

    /**
     * 按字典类别查询, 请求体为类别的数组, 返回 类别 -> 字典项列表
     */
    public static String query() {
        return getApiBaseUrl() + "query";
    }
}
