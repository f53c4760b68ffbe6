/*
 * Shows the signed-in person's daily tasks and lets the user act on each one. onCreate wires the
 * views, attaches an adapter over the tasks list and creates the TaskRequester. The list itself is
 * fetched in onResume, so it reloads whenever the screen returns to the foreground, except in
 * guide mode. A row either opens the blood pressure or medicine screen by mission type, or claims
 * the reward. A successful claim shows a reward dialog and reloads the list.
 */
package com.hk1949.jkhypat.home.task.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.device.bloodpressure.ui.activity.BloodPressureActivity;
import com.hk1949.jkhypat.home.medicine.ui.activity.MedicineActivity;
import com.hk1949.jkhypat.home.task.business.request.TaskRequester;
import com.hk1949.jkhypat.home.task.business.response.OnGetDailyTaskListener;
import com.hk1949.jkhypat.home.task.business.response.OnGetRewardTaskListener;
import com.hk1949.jkhypat.home.task.data.model.DailyTask;
import com.hk1949.jkhypat.home.task.data.model.MissionDict;
import com.hk1949.jkhypat.home.task.ui.adapter.DailyTaskItemAdapter;
import com.hk1949.jkhypat.home.task.ui.dialog.RewardDialog;
import com.hk1949.jkhypat.widget.CommonTitle;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Description: 每日任务列表
 */

public class DailyTaskActivity extends NewBaseActivity {
    private CommonTitle commonTitle;
    private ListView lvTaskList;

    private DailyTaskItemAdapter mDailyTaskItemAdapter;
    /**
     * Row positions from the adapter index into this list. Refreshes clear and refill it in place,
     * then call notifyDataSetChanged, instead of assigning a new list.
     */
    private List<DailyTask> tasks = new ArrayList<>();

    private TaskRequester taskRequester;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_task);

        initView();
        initValue();
        initEvent();

        // Must run in onCreate because onResume, which comes after it, calls queryTaskList and
        // needs taskRequester.
        initRequest();
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        lvTaskList = (ListView) findViewById(R.id.lv_list);
    }

    @Override
    protected void initValue() {
        mDailyTaskItemAdapter = new DailyTaskItemAdapter(getActivity(), tasks);
        lvTaskList.setAdapter(mDailyTaskItemAdapter);
    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);

        mDailyTaskItemAdapter.setTaskClickListener(new DailyTaskItemAdapter.TaskClickListener() {
            @Override
            public void toDoTask(int position) {
                Intent intent = new Intent();
                // The type string decides the target screen. A tap on a task of any type other
                // than "2" or "3" starts nothing.
                String type = tasks.get(position).getMissionDict().getMissionType();
                if (type.equals(DailyTask.TYPE_PRESSURE)) {
                    intent.setClass(getActivity(), BloodPressureActivity.class);
                    startActivity(intent);
                } else if (type.equals(DailyTask.TYPE_MEDICTION)) {
                    intent.setClass(getActivity(), MedicineActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void toDoReward(int position) {
                rewardTask(position);
            }
        });
    }

    @Override
    protected void initRequest() {
        // Only creates the requester; no request is sent here.
        taskRequester = new TaskRequester();
    }

    private void queryTaskList() {
        showProgressDialog("加载中...");
        // The person id and token come from mUserManager. The progress dialog is hidden on both
        // success and failure.
        taskRequester.queryTasks(mUserManager.getPersonId(), mUserManager.getToken(getActivity()), new OnGetDailyTaskListener() {
            @Override
            public void onGetDailyTaskSuccess(List<DailyTask> dailyTasks) {
                hideProgressDialog();
                // Clear then addAll replaces the whole list. dailyTasks is never null because
                // TaskRequester substitutes an empty list.
                tasks.clear();
                tasks.addAll(dailyTasks);
                mDailyTaskItemAdapter.notifyDataSetChanged();
            }

            @Override
            public void onGetDailyTaskFail(Exception exception) {
                hideProgressDialog();
                Toast.makeText(getActivity(),exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void rewardTask(final int position) {
        // Uses the tapped row's mission id. This request shows no progress dialog.
        taskRequester.getRewardTask(tasks.get(position).getMissionDict().getMissionId(), mUserManager.getToken(getActivity()), new OnGetRewardTaskListener() {
            @Override
            public void onGetRewardTaskSuccess() {
                // The dialog is built before the reload starts because it reads
                // tasks.get(position). This way it shows the mission that was just claimed.
                showRewardDialog(position);
                queryTaskList();
            }

            @Override
            public void onGetRewardTaskFail(Exception exception) {
                Toast.makeText(getActivity(),exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showRewardDialog(int position) {
        final RewardDialog dialog = new RewardDialog(getActivity(), R.style.dialog_warn);
        MissionDict mission = tasks.get(position).getMissionDict();

        // For example, missionPoints 10 gives "10积分" as the point text and "恭喜您" + name +
        // "成功，奖励10积分！" as the content.
        dialog.setPoint(mission.getMissionPoints() + "积分");
        String content = "恭喜您" + mission.getMissionName() + "成功，奖励" + mission.getMissionPoints() + "积分！";
        dialog.setContent(content);

        // Both the confirm button and the cancel icon only dismiss the dialog.
        dialog.setSureBtnListener("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelListener(R.drawable.p_task_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In guide mode no query is sent, so the list keeps whatever it already holds.
        if (!AppConfig.isGuideMode()) {
            queryTaskList();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before initRequest assigned the requester.
        if (taskRequester != null) {
            taskRequester.cancelAllRequest();
        }
    }
}
