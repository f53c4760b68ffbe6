/*
 * Callback for the task-list query. Success receives the parsed tasks, which are never null when
 * they come from TaskRequester, and failure receives the error.
 */
package com.hk1949.jkhypat.home.task.business.response;

import com.hk1949.jkhypat.home.task.data.model.DailyTask;

import java.util.List;

public interface OnGetDailyTaskListener {
    void onGetDailyTaskSuccess(List<DailyTask> tasks);
    void onGetDailyTaskFail(Exception error);
}
