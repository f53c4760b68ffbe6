/*
 * Builds item-related URLs that carry no token. The base stops at /HealthManagerAPI/, so each
 * method adds its own resource name, phyItemClass or physicalItem.
 */
package com.hk1949.jkhypat.physicalexam.data.net;

import com.hk1949.jkhypat.global.data.net.ServiceHost;

public class PhysicalItemUrl {

    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() +
                "/HealthManagerAPI/";
    }

    public static String queryClasses() {
        return getApiBaseUrl() + "phyItemClass/queryClasses";
    }

    /**
     * classCode becomes the last path segment, with nothing after it.
     */
    public static String queryPhysicalItem(String classCode) {
        return getApiBaseUrl() + "physicalItem/phyItemList/" + classCode;
    }

    public static String queryExamByCon() {
        return getApiBaseUrl() + "physicalItem/queryList";
    }
}
