/*
 * Lists blood-pressure-lowering plans, each with a button that shows whether the user has
 * registered for it, and reports taps back through OnLowingBPSchemaListener. getView recycles rows
 * via a ViewHolder stored as the tag. initValue sets the title, overview, counts and button style
 * from getRegInfo(), and initEvent wires the button and the whole row. The listener is optional
 * and set separately, so until setOnLowingBPSchemaListener is called taps do nothing. Callbacks
 * receive only the position, and the host resolves the plan with getItem.
 */
package com.hk1949.jkhypat.device.bloodpressure.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.bean.LowingBPBean;
import com.hk1949.jkhypat.bean.MyPlanBean;
import com.hk1949.jkhypat.utils.StringUtil;

import java.util.List;

public class LowingBPSchemaAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<LowingBPBean> mAllPlans;
    private List<MyPlanBean> mMyPlans;
    private Context mContext;
    private OnLowingBPSchemaListener mOnLowingBPSchemaListener;

    public LowingBPSchemaAdapter(Context context, List<LowingBPBean> aPlans, List<MyPlanBean> myPlans) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.mAllPlans = aPlans;
        this.mMyPlans = myPlans;
    }

    @Override
    public int getCount() {
        // A null plan list is treated as empty, so the list shows no rows instead of failing.
        return mAllPlans == null ? 0 : mAllPlans.size();
    }

    @Override
    public LowingBPBean getItem(int position) {
        // There is no bounds or null check here; the list only asks for positions below getCount.
        return mAllPlans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both binding steps run on every call because a recycled row still carries the previous
        // plan's text, button style and listeners.
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.lowing_blood_pressure_scheme, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        initValue(viewHolder, position);
        initEvent(viewHolder, position);
        return convertView;
    }

    public void setOnLowingBPSchemaListener(OnLowingBPSchemaListener onLowingBPSchemaListener) {
        this.mOnLowingBPSchemaListener = onLowingBPSchemaListener;
    }

    private void initValue(ViewHolder viewHolder, int position) {
        LowingBPBean lowingBPBean = getItem(position);
        viewHolder.tvTitle.setText(lowingBPBean.title);

        // The empty-text branch is needed for the same reason: without it a recycled row would
        // keep another plan's overview.
        if(!StringUtil.isNull(lowingBPBean.overview)) {
            viewHolder.tvContent.setText(lowingBPBean.overview);
        } else {
            viewHolder.tvContent.setText("");
        }
        // Builds one sentence from registerCount and commentCount; for example, 12 registrations
        // and 3 comments put 12 and 3 into the two slots.
        viewHolder.tvComment.setText("已有" + lowingBPBean.registerCount + "人添加计划，共" + lowingBPBean.commentCount + "条评论");
        // A non-null registration record means the plan is already added; the same check decides
        // the button look here and which callback fires in initEvent.
        if (lowingBPBean.getRegInfo() != null) {
            //已添加
            viewHolder.btnEvent.setBackgroundResource(R.drawable.gray_corner_retangle);
            viewHolder.btnEvent.setText("已添加");
            viewHolder.btnEvent.setTextColor(mContext.getResources().getColor(R.color.gray_text));
        } else {
            //未添加
            viewHolder.btnEvent.setText("添加计划");
            viewHolder.btnEvent.setTextColor(mContext.getResources().getColor(R.color.blue_1));
            viewHolder.btnEvent.setBackgroundResource(R.drawable.blue_corner_retangle);
        }

    }

    private void initEvent(ViewHolder viewHolder, final int position) {
        final LowingBPBean bean = getItem(position);
        viewHolder.btnEvent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The button only requests an add for a plan with no registration; tapping it on
                // an added plan does nothing.
                if (bean.getRegInfo() == null) {
                    if (mOnLowingBPSchemaListener != null) {
                        mOnLowingBPSchemaListener.onAddLowingBPSchema(position);
                    }
                }
            }
        });
        // A tap anywhere else on the row goes to one of two callbacks, chosen by the same
        // registration check.
        viewHolder.convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mOnLowingBPSchemaListener != null) {
                    if (bean.getRegInfo() != null){
                        //已添加
                        mOnLowingBPSchemaListener.onClickAddedLowingBPSchema(position);
                    }else {
                        //未添加
                        mOnLowingBPSchemaListener.onClickNotAddedLowingBPSchema(position);
                    }
                }
            }
        });
    }

    /**
     * convertView is kept alongside the child views so initEvent can attach the whole-row click
     * without another lookup.
     */
    private class ViewHolder {

        public View convertView;
        public TextView tvTitle;
        public TextView tvComment;
        public TextView tvContent;
        public Button btnEvent;

        public ViewHolder(View convertView) {
            this.convertView = convertView;
            tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            tvComment = (TextView) convertView.findViewById(R.id.tv_comment);
            tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            btnEvent = (Button) convertView.findViewById(R.id.btn_event);
        }
    }

    private boolean isAdd(LowingBPBean lowingBPBean) {
        if (mMyPlans == null || mMyPlans.size() == 0) {
            return false;
        }
        for (int i = 0; i < mMyPlans.size(); i++) {
            if (mMyPlans.get(i).planIdNo == lowingBPBean.planIdNo) {
                return true;
            }
        }
        return false;
    }

    /**
     * Implemented by the host to handle the add button and row taps; all three methods receive the
     * adapter position, not the plan.
     */
    public interface OnLowingBPSchemaListener {

        void onAddLowingBPSchema(int position);
        void onClickAddedLowingBPSchema(int position);
        void onClickNotAddedLowingBPSchema(int position);
    }

}
