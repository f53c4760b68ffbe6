/*
 * Binds a list of IntelligentInquiry entries to rows of the inquery_item layout, each row showing
 * the entry's symptom name. getView inflates a row only when there is no view to recycle, and
 * keeps the row's TextView in a ViewHolder stored as the view tag. A click on a row refreshes the
 * list and then, if setCallBack has supplied a listener, passes it the row position and the entry.
 */
package com.hk1949.jkhypat.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.disease.data.model.IntelligentInquiry;

import java.util.ArrayList;

/**
 * 智能问诊症状列表的适配器
 *
 */
public class InqueryListAdapter extends BaseAdapter {

    private CallBack callBack;//点击回调
    /**
     * The caller's list is stored by reference, so later changes to it show after
     * notifyDataSetChanged.
     */
    private ArrayList<IntelligentInquiry> datas;    //数据集
    LayoutInflater mLayoutInflater;


    public InqueryListAdapter(Activity mActivity,ArrayList<IntelligentInquiry> datas) {

        this.datas = datas;
        mLayoutInflater = mActivity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public IntelligentInquiry getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id stops matching its entry once the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder mViewHolder;
        // A null convertView means there is no recycled row; otherwise the holder saved in the tag
        // is reused and findViewById is skipped.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.inquery_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.initViews(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // The listener is set again on each bind because it captures this call's position, which a
        // recycled view's old listener would get wrong.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list redraws before the callback runs, and the callback is skipped while
                // none is set.
                notifyDataSetChanged();
                if(callBack!=null){
                    callBack.click(position,getItem(position));
                }
            }
        });
        //设置名字
        mViewHolder.tvName.setText(getItem(position).getSymptomName());
        return convertView;
    }


    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * 症状点击回调
     */
    public interface CallBack {

        void click(int position, IntelligentInquiry item);
    }

    private class ViewHolder {
        public TextView tvName;
        public View layRoot;

        public void initViews(View rootView) {
            tvName = (TextView) rootView.findViewById(R.id.tv_name);
        }
    }

}
