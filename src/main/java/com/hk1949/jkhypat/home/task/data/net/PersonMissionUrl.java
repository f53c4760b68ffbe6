/*
 * Builds the task-list URL under the "personmission" API path for TaskRequester.queryTasks.
 */
package com.hk1949.jkhypat.home.task.data.net;

import com.hk1949.jkhypat.global.data.net.ServiceHost;

/**
 *
 * Description: 每日任务URL
 */
public class PersonMissionUrl {
    private static final String API_NAME = "personmission";

    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/" + API_NAME + "/";
    }

    /**
     * 每日任务列表
     *
     * @param token
     * @return
     */
    public static final String queryTaskList(String token) {
        // Gives host + "/HealthManagerAPI/personmission/queryList?token=" + token, reading the
        // host on each call.
        return getApiBaseUrl() + "queryList?token=" + token;
    }
}
