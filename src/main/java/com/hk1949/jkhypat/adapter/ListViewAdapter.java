/*
 * Shows a list of strings in medic_unite_item rows, each row displaying one string. getView
 * recycles rows through a ViewHolder held in the view tag. A click on a row redraws the list and
 * then hands the callback set through setCallBack the position and the string.
 */
package com.hk1949.jkhypat.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk1949.jkhypat.R;

import java.util.ArrayList;

/**
 * 字符串列表的适配器
 *
 */
public class ListViewAdapter extends BaseAdapter {

    private CallBack callBack;//选择回调
    /**
     * Stored by reference, so the caller's changes show after notifyDataSetChanged.
     */
    private ArrayList<String> lists;    //数据集
    LayoutInflater mLayoutInflater;


    public ListViewAdapter(ArrayList<String> lists,Activity mActivity) {

        this.lists = lists;
        mLayoutInflater = mActivity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public String getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they follow the row rather than the string.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder mViewHolder;
        // New rows are inflated without a parent; a recycled row takes its holder back from the
        // tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.medic_unite_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.initViews(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        //设置名字
        mViewHolder.tvUniteName.setText(getItem(position));
        // Set again on each bind so the listener reports this call's position and not the one a
        // recycled view last showed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The redraw comes before the callback; with no callback set, a click only
                // redraws.
                notifyDataSetChanged();
                if(callBack!=null){
                    callBack.select(position,getItem(position));
                }
            }
        });
        return convertView;
    }


    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * 选择回调
     */
    public interface CallBack {

        void select(int position, String item);
    }

    private class ViewHolder {
        public TextView tvUniteName;
        /**
         * Found in initViews together with the name view; getView only uses the name view.
         */
        public View layoutRoot;
        public void initViews(View rootView) {
            layoutRoot = rootView.findViewById(R.id.layout_root);
            tvUniteName = (TextView) rootView.findViewById(R.id.tv_uniteName);
        }
    }

}
