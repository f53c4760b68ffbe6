/*
 * Sends the two task requests: querying a person's task list and claiming a mission's reward. Each
 * method puts its parameter into a string map, serializes it with dataParser, posts it
 * asynchronously to a URL that carries the token, and returns the string that postViaHttp gives
 * back. A transport failure goes straight to the listener's fail method. A reply whose
 * BusinessResponse is not a success becomes an exception built from its "message" field.
 */
package com.hk1949.jkhypat.home.task.business.request;

import com.hk1949.jkhypat.global.business.request.impl.BusinessRequester;
import com.hk1949.jkhypat.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.jkhypat.global.data.model.BusinessResponse;
import com.hk1949.jkhypat.home.task.business.response.OnGetDailyTaskListener;
import com.hk1949.jkhypat.home.task.business.response.OnGetRewardTaskListener;
import com.hk1949.jkhypat.home.task.data.model.DailyTask;
import com.hk1949.jkhypat.home.task.data.net.MissionUrl;
import com.hk1949.jkhypat.home.task.data.net.PersonMissionUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * Description: 任务请求
 */

public class TaskRequester extends BusinessRequester {

    /**
     * 查询任务列表
     *
     * @param userId
     * @param token
     * @param listener
     * @return
     */
    public String queryTasks(int userId, String token, final OnGetDailyTaskListener listener) {
        Map<String, String> map = new HashMap<>();
        // The id is sent as a decimal string under "personIdNo"; for example, 42 becomes "42".
        map.put("personIdNo", userId + "");
        String data = dataParser.toDataStr(map);

        // The list comes from the personmission queryList endpoint, not from
        // MissionUrl.dailyTaskList.
        String url = PersonMissionUrl.queryTaskList(token);
        return asyncBusinessRequester.postViaHttp(url, data, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String content) {
                BusinessResponse response = dataParser.parseObject(content, BusinessResponse.class);
                if (response.success()) {
                    // The "data" field is read out as a string and parsed again as a list of
                    // DailyTask.
                    List<DailyTask> dailyTasks = dataParser.parseList(
                            dataParser.getValue(content, "data", String.class),
                            DailyTask.class);
                    // A null parse result is replaced by an empty list, so onGetDailyTaskSuccess
                    // never receives null. DailyTaskActivity relies on this when it calls addAll.
                    if(dailyTasks == null) {
                        dailyTasks = new ArrayList<>();
                    }

                    listener.onGetDailyTaskSuccess(dailyTasks);
                } else {
                    // The server's "message" text becomes the exception passed to the listener,
                    // and the UI shows it in a toast.
                    listener.onGetDailyTaskFail(getErrorException(
                            dataParser.getValue(content, "message", String.class)));
                }
            }

            @Override
            public void onBusinessFail(Exception error) {
                listener.onGetDailyTaskFail(error);
            }
        });
    }

    /**
     * 领取任务奖励
     * @param missonId
     * @param token
     * @param listener
     * @return
     */
    public String getRewardTask(int missonId, String token, final OnGetRewardTaskListener listener) {
        Map<String, String> maps = new HashMap<>();
        // The key sent to the server is "missionId", whatever the parameter is named.
        maps.put("missionId", missonId + "");

        String data = dataParser.toDataStr(maps);
        String url = MissionUrl.rewardTask(token);
        return asyncBusinessRequester.postViaHttp(url, data, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String content) {
                BusinessResponse response = dataParser.parseObject(content, BusinessResponse.class);
                // A successful claim carries no payload, so only the success flag is checked.
                if (response.success()) {
                    listener.onGetRewardTaskSuccess();
                } else {
                    listener.onGetRewardTaskFail(getErrorException(
                            dataParser.getValue(content, "message", String.class)));
                }
            }

            @Override
            public void onBusinessFail(Exception error) {
                listener.onGetRewardTaskFail(error);
            }
        });
    }
}
