/*
 * Builds URLs under the "mission" API path. TaskRequester uses rewardTask when claiming a reward.
 */
package com.hk1949.jkhypat.home.task.data.net;

import com.hk1949.jkhypat.global.data.net.ServiceHost;

/**
 *
 * Description: 任务内容URL
 */
public class MissionUrl {
    private static final String API_NAME = "mission";

    /**
     * Reads the host from ServiceHost on every call rather than caching it: host +
     * "/HealthManagerAPI/mission/".
     */
    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/" + API_NAME + "/";
    }

    /**
     * 每日任务列表
     *
     * @param token
     * @return
     */
    public static final String dailyTaskList(String token) {
        return getApiBaseUrl() + "daily?token=" + token;
    }

    /**
     * 领取任务奖励
     *
     * @param token
     * @return
     */
    public static final String rewardTask(String token) {
        // The token is appended as given; for example, token "abc" gives
        // ".../mission/bonus?token=abc".
        return getApiBaseUrl() + "bonus?token=" + token;
    }
}
