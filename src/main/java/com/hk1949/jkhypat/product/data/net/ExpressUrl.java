/*
 * Builds the URL for the logistics query endpoint. It joins the host from ServiceHost, a fixed
 * path prefix and the API name, then adds the courier company and the waybill number as query
 * parameters.
 */
package com.hk1949.jkhypat.product.data.net;

import com.hk1949.jkhypat.global.data.net.ServiceHost;

/**
 * 快递模块
 */
public class ExpressUrl {
    // 接口名
    private static final String API_NAME = "kuaidi100";

    // 接口主机地址
    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/" + API_NAME
                + "/";
    }

    /**
     * 查询物流信息
     * 
     * @param transportCompany
     *            快递公司
     * @param transportInvoiceNo
     *            物流单号
     * @return
     */
    public static String queryOrderTransport(String transportCompany,
            String transportInvoiceNo) {
        StringBuilder sb = new StringBuilder();
        sb.append(getApiBaseUrl());
        sb.append("query?");
        // Both values are appended as given, so company "a" and number "1" give
        // ".../kuaidi100/query?type=a&postid=1".
        sb.append("type=").append(transportCompany);
        sb.append("&postid=").append(transportInvoiceNo);
        return sb.toString();
    }
}
