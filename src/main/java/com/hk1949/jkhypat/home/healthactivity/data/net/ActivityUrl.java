/*
 * Builds endpoint URLs from the ServiceHost address plus "/HealthManagerAPI/activity/". The list
 * URL omits the token in guide mode, while the pay URL always appends it. In both URLs the token
 * is concatenated as given, without encoding.
 */
package com.hk1949.jkhypat.home.healthactivity.data.net;

import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.global.data.net.ServiceHost;

/**
 * Description:保健活动接口地址
 */

public class ActivityUrl {
    private static final String API_NAME = "activity";

    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/" + API_NAME + "/";
    }

    /**
     * 查询活动列表
     */
    public static final String getActivityList(String token) {
        // Example: with token "abc" outside guide mode, this yields host +
        // "/HealthManagerAPI/activity/personActivityList?token=abc"; in guide mode the query
        // string is left off.
        return getApiBaseUrl()
                + (AppConfig.isGuideMode() ?
                "personActivityList" :
                "personActivityList" + "?token=" + token);
    }
    /**
     * 支付费用接口
     */
    public static final String payFee(String token) {
        return getApiBaseUrl()
                +"payFee"
                + "?token=" + token;
    }
}
