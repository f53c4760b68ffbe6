/*
 * Renders each follow-up plan entry as a list row and forwards taps on parts of the row to a
 * PlanClickListener, passing the row position. getView inflates a fresh row and wraps its subviews
 * in a ViewHolder. It then calls initValue to fill the texts and image from the entry at that
 * position, and initEvent to attach the click handlers. The isFromMessage flag is fixed at
 * construction and decides which drawable every row shows in ivPlanEnd.
 */
package com.hk1949.jkhypat.followup.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.BaseListAdapter;
import com.hk1949.jkhypat.followup.data.model.FollowUpDetailBean;
import com.hk1949.jkhypat.utils.StringUtil;

import java.util.List;

/**
 * 方案内容 子项
 */
public class NewServicePlanItemAdapter extends BaseListAdapter<FollowUpDetailBean.DetailsBean> {

    /**
     * Set once in the constructor; when true every row shows p_plan_start in ivPlanEnd, otherwise
     * p_plan_end.
     */
    private boolean isFromMessage;
    
    public void setPlanClickListener(PlanClickListener planClickListener) {
        this.planClickListener = planClickListener;
    }
    
    /**
     * May stay null: each click handler checks it first, so taps are ignored until
     * setPlanClickListener has been called. It is read when a tap happens, so it can be set after
     * the list is shown.
     */
    public PlanClickListener planClickListener;

    /**
     * The raw list is handed to BaseListAdapter, and rows later read entries from the inherited
     * mDatas by position.
     */
    public NewServicePlanItemAdapter(Context context, List datas, boolean isFromMessage) {
        super(context, datas);
        this.isFromMessage = isFromMessage;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        // 每次都重新创建条目视图，不复用 convertView
        if (true) {
            // A fresh row matters because initValue writes tvPlanDay only when an interval exists.
            // With a new view, a row without an interval shows the layout's default text instead
            // of text left over from another entry.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_new_service_item, parent, false);
            mViewHolder = new ViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else mViewHolder = (ViewHolder) convertView.getTag();
        initValue(mViewHolder, position);
        initEvent(mViewHolder, position);
        return convertView;
    }


    /**
     * Copies one DetailsBean into the holder's views; the entry is looked up by position, so
     * position must be a valid index into mDatas.
     */
    private void initValue(ViewHolder mViewHolder, int position) {
        FollowUpDetailBean.DetailsBean planContent = mDatas.get(position);
        mViewHolder.tvPlanOrder.setText(planContent.getFollowupStart());
        // The day label is the interval followed directly by its units, so an interval of "3" with
        // units "天" displays as "3天"; when StringUtil.isNull reports the interval as empty the
        // label is left untouched.
        if (!StringUtil.isNull(planContent.getTimeInterval()))
            mViewHolder.tvPlanDay.setText(planContent.getTimeInterval() + planContent.getIntervalUnits());
        mViewHolder.etPlanHint.setText(planContent.getContent());
        if (isFromMessage)
            mViewHolder.ivPlanEnd.setImageResource(R.drawable.p_plan_start);
        else
            mViewHolder.ivPlanEnd.setImageResource(R.drawable.p_plan_end);
    }

    /**
     * Each call replaces the three listeners on this row; the captured position is the one the row
     * was built for, and the interface callbacks receive it unchanged.
     */
    private void initEvent(final ViewHolder mViewHolder, final int position) {
        mViewHolder.tvPlanDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (planClickListener != null)
                    planClickListener.choosePlanDay(position);
            }
        });
        
        mViewHolder.layoutMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (planClickListener != null)
                    planClickListener.choosePlanTheme(position);
            }
        });
        
        mViewHolder.ivPlanStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (planClickListener != null)
                    planClickListener.deletePlan(position);
            }
        });
    }

    /**
     * Callbacks take the adapter position of the tapped row, so the host can index its own copy of
     * the same list.
     */
    public interface PlanClickListener {
        void choosePlanTheme(int position);

        void choosePlanDay(int position);

        void deletePlan(int position);

        void addPlan(int position);
    }

    public class ViewHolder {

        private RelativeLayout layoutPlanTime;

        private LinearLayout layoutAddPlan;

        private RelativeLayout layoutMsg;

        private TextView tvPlanOrder;

        private TextView tvPlanTheme;

        private TextView tvPlanDay;

        private TextView tvHintTime;

        private TextView etPlanHint;

        private ImageView ivPlanStart;

        private ImageView ivPlanEnd;
        private ImageView ivImage1;
        private View view1;
        private LinearLayout layoutInfo1;

        /**
         * Resolves every subview once from the inflated adapter_new_service_item layout; the casts
         * assume each id exists in that layout with the matching widget type.
         */
        public ViewHolder(View view) {
            layoutPlanTime = (RelativeLayout) view.findViewById(R.id.layout_plan_time);
            layoutAddPlan = (LinearLayout) view.findViewById(R.id.layout_add_plan);
            layoutMsg = (RelativeLayout) view.findViewById(R.id.layout_msg);
            tvPlanOrder = (TextView) view.findViewById(R.id.tv_plan_order);
            tvPlanTheme = (TextView) view.findViewById(R.id.tv_plan_theme);
            tvPlanDay = (TextView) view.findViewById(R.id.tv_plan_day);
            tvHintTime = (TextView) view.findViewById(R.id.tv_hint_time);
            etPlanHint = (TextView) view.findViewById(R.id.et_plan_hint);
            ivPlanStart = (ImageView) view.findViewById(R.id.iv_plan_start);
            ivPlanEnd = (ImageView) view.findViewById(R.id.iv_plan_end);
            ivImage1 = (ImageView) view.findViewById(R.id.iv_image1);
            view1 = view.findViewById(R.id.view1);
            layoutInfo1 = (LinearLayout) view.findViewById(R.id.layout_info1);

        }
    }
}
