/*
 * Builds the hospital API address on the host from ServiceHost, fetching the host again on each
 * call so a changed setting takes effect.
 */
package com.hk1949.jkhypat.global.data.net;

public class HospitalUrl {

    private static final String API_NAME = "hospital";

    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/" + API_NAME + "/";
    }

    /**
     * 查询医院, 条件(省市编码, 开放服务标志)放在请求体中
     */
    public static String getAllHospital() {
        return getApiBaseUrl() + "queryList";
    }
}
