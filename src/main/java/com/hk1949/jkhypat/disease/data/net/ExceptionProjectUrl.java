/*
 * Builds exception-item API URLs as host + "/HealthManagerAPI/exceptionProject/" + action; the
 * host is fetched from ServiceHost on every call rather than kept here.
 */
package com.hk1949.jkhypat.disease.data.net;

import com.hk1949.jkhypat.global.data.net.ServiceHost;

public class ExceptionProjectUrl {

    private static final String API_NAME = "exceptionProject";

    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/" + API_NAME + "/";
    }

    /**
     * 异常项的分类树
     */
    public static String queryClasses() {
        return getApiBaseUrl() + "queryClasses";
    }

    /**
     * 某一二级分类下的异常项
     */
    public static String queryExceptionList(String classCode) {
        // classCode is joined into the path as is, with no URL encoding.
        return getApiBaseUrl() + "queryByClass/" + classCode;
    }
}
