/*
 * Renders each daily task as a list row and routes its taps. getView reuses a recycled row through
 * the ViewHolder kept in its tag. initValue then fills in the mission's name and points, and picks
 * between an action button and a "received" badge from the mission's record and bonus status.
 * initEvent rebinds the click handlers for that position. The button hands the position to the
 * registered TaskClickListener, while a tap elsewhere on the row opens TaskDetailActivity with the
 * whole DailyTask as an extra.
 */
package com.hk1949.jkhypat.home.task.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.BaseListAdapter;
import com.hk1949.jkhypat.home.task.data.model.DailyTask;
import com.hk1949.jkhypat.home.task.data.model.MissionDict;
import com.hk1949.jkhypat.home.task.ui.activity.TaskDetailActivity;

import java.util.List;

public class DailyTaskItemAdapter extends BaseListAdapter<DailyTask> {

    /**
     * Optional; while it is null, button taps do nothing.
     */
    public TaskClickListener  taskClickListener;

    public void setTaskClickListener(TaskClickListener taskClickListener) {
        this.taskClickListener = taskClickListener;
    }

    public DailyTaskItemAdapter(Context context, List<DailyTask> datas){
        super(context, datas);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;

        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_daily_task_item,
                    parent,
                    false);
            mViewHolder = new ViewHolder(convertView);
            convertView.setTag(mViewHolder);
        }else{
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // Both steps run on every call, not only on inflation, because a recycled row still
        // carries the text, visibility and listeners of the position it showed before.
        initValue(mViewHolder, position);
        initEvent(mViewHolder,position);
        return convertView;
    }

    private void initValue(ViewHolder mViewHolder,  int position){
        MissionDict missionDict = mDatas.get(position).getMissionDict();

        mViewHolder.tvTaskName.setText(missionDict.getMissionName());
        // Both fields come from the same points value: 10 points shows "奖励：10积分" in the award line
        // and "10" in the grade line.
        mViewHolder.tvAwardGrade.setText("奖励："+missionDict.getMissionPoints() + "积分");
        mViewHolder.tvGrade.setText(missionDict.getMissionPoints() + "");
        mViewHolder.btnTask.setText(missionDict.getRecord() == null ? "去完成" : "领奖");

        // Each branch sets both the button and badge visibility so a reused row never keeps the
        // other state. With no record the button reads "去完成", except for mission type "1", which
        // reads "领奖". With a record and bonus status "0" it reads "领奖". Any other status hides the
        // button and shows the p_task_has badge.
        if(missionDict.getRecord() == null){
            //没有完成任务
            mViewHolder.btnTask.setText("去完成");
            mViewHolder.btnTask.setVisibility(View.VISIBLE);
            mViewHolder.ivReward.setVisibility(View.GONE);
            if("1".equals(missionDict.getMissionType())){
                mViewHolder.btnTask.setText("领奖");
                mViewHolder.btnTask.setVisibility(View.VISIBLE);
                mViewHolder.ivReward.setVisibility(View.GONE);
            }
        }else{
            //完成任务
            if("0".equals(missionDict.getRecord().getBonusStatus())){
                //0是没有领取奖励  1是已经领取奖励
                mViewHolder.btnTask.setText("领奖");
                mViewHolder.btnTask.setVisibility(View.VISIBLE);
                mViewHolder.ivReward.setVisibility(View.GONE);

            }else{
                //已经领取奖励
                mViewHolder.btnTask.setVisibility(View.GONE);
                mViewHolder.ivReward.setImageResource(R.drawable.p_task_has);
                mViewHolder.ivReward.setVisibility(View.VISIBLE);
            }
        }

    }

    private void initEvent(ViewHolder mViewholder, final int position){

        mViewholder.btnTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(taskClickListener != null){
                    if(mDatas.get(position).getMissionDict().getRecord() == null){
                        //没有完成任务
                        taskClickListener.toDoTask(position);
                    }else{
                        //完成任务
                        taskClickListener.toDoReward(position);
                    }
                }
            }
        });
        // 任务详情
        mViewholder.layoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mDatas is read when the row is tapped, so the extra is whatever item sits at
                // this position at that moment.
                mContext.startActivity(new Intent(mContext, TaskDetailActivity.class)
                        .putExtra(TaskDetailActivity.KEY_TASK, mDatas.get(position)));
            }
        });
    }

    /**
     * Caches the row's view lookups so findViewById runs once per inflated row rather than on
     * every bind.
     */
    private class ViewHolder{
        private View layoutItem;
        private TextView tvTaskName, tvAwardGrade, tvGrade;
        private Button btnTask;
        private ImageView ivReward;
        public ViewHolder(View view){
            layoutItem = view.findViewById(R.id.layout_item);
            tvTaskName = (TextView) view.findViewById(R.id.tv_task_name);
            tvAwardGrade = (TextView) view.findViewById(R.id.tv_award_grade);
            tvGrade = (TextView) view.findViewById(R.id.tv_grade);
            btnTask = (Button) view.findViewById(R.id.btn_task);
            ivReward = (ImageView) view.findViewById(R.id.iv_reward);
        }
    }

    public interface TaskClickListener{
        void toDoTask(int position);
        void toDoReward(int position);
    }

}
