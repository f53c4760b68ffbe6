/*
 * Lists the body parts that belong under one parent part and reports taps through a CallBack. The
 * constructor copies the given candidates and keeps only those whose partCode starts with the
 * parent's partCode. getView shows each remaining part's partName. It also wires a click listener
 * that passes the row position and bean to whatever callback is registered at the time of the
 * click.
 */
package com.hk1949.jkhypat.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.bean.BodyBean;

import java.util.ArrayList;

public class SubBodyAdapter extends BaseAdapter {
    private ArrayList<BodyBean> mDatas = new ArrayList<BodyBean>();
    LayoutInflater mLayoutInflater;
    BodyBean parBody;

    public SubBodyAdapter(BodyBean parBody, ArrayList<BodyBean> second_body_catogeries, Activity activity) {
        // Filtering works on this copy, so the caller's list is left unchanged.
        mDatas.addAll(second_body_catogeries);
        mLayoutInflater = activity.getLayoutInflater();
        this.parBody = parBody;
        ArrayList<BodyBean> delete = new ArrayList<>();
        for (BodyBean bean : mDatas) {
            // This is a prefix match. With parent code "01", the codes "0101" and "01" stay while
            // "0201" is dropped. A null partCode on either the candidate or the parent throws
            // here.
            if (!bean.partCode.startsWith(parBody.partCode)) {
                delete.add(bean);
            }
        }
        // Removing after the loop avoids the ConcurrentModificationException that changing mDatas
        // during the for-each would cause.
        mDatas.removeAll(delete);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public BodyBean getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.body_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.initViews(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        final BodyBean bean = getItem(position);
        // A new listener is set on every bind, so a recycled row reports its current position and
        // bean. callBack is read only when a click happens, so setCallBack may be called after the
        // list is already shown.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.select(position, bean);
                }
            }
        });
        mViewHolder.tvName.setText(getItem(position).partName);

        return convertView;
    }

    private class ViewHolder {
        /*** 根布局 **/
        public View layRoot;
        /*** 名称 **/
        public TextView tvName;

        public void initViews(View rootView) {
            layRoot = rootView.findViewById(R.id.lay_itemroot);
            tvName = (TextView) rootView.findViewById(R.id.tv_name);
        }
    }

    private CallBack callBack;

    public interface CallBack {
        public void select(int position,BodyBean bean);
    }

    public void setCallBack(CallBack cb) {
        this.callBack = cb;
    }
}
