/*
 * Shows the medicine classes that fall under one parent class and passes taps on to a CallBack.
 * The constructor copies the candidate list and keeps only entries whose classCode starts with the
 * parent's classCode. getView writes each entry's className into a recycled body_item row. It also
 * sets a click listener that sends the row position and MedicineBean to the callback, if one has
 * been registered.
 */
package com.hk1949.jkhypat.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.bean.MedicineBean;

import java.util.ArrayList;

public class SubMedicAdapter extends BaseAdapter {
    private ArrayList<MedicineBean> mDatas = new ArrayList<MedicineBean>();
    LayoutInflater mLayoutInflater;
    MedicineBean parMedic;

    public SubMedicAdapter(MedicineBean parMedic, ArrayList<MedicineBean> second_medic_catogeries, Activity activity) {
        // Working on a copy means the removals below never touch the caller's list.
        mDatas.addAll(second_medic_catogeries);
        mLayoutInflater = activity.getLayoutInflater();
        this.parMedic = parMedic;
        ArrayList<MedicineBean> delete = new ArrayList<>();
        for (MedicineBean bean : mDatas) {
            // This is a prefix test. With parent classCode "A1", the codes "A101" and "A1" remain
            // and "B101" goes. A null classCode on a candidate or on the parent throws here.
            if (!bean.classCode.startsWith(parMedic.classCode)) {
                delete.add(bean);
            }
        }
        // Collecting first and removing afterwards avoids a ConcurrentModificationException from
        // changing mDatas while iterating over it.
        mDatas.removeAll(delete);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public MedicineBean getItem(int position) {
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
        final MedicineBean bean = getItem(position);
        // Setting the listener on each bind keeps a recycled row tied to its current item. The
        // callback is looked up at click time, so it may be set or replaced at any point.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.select(position, bean);
                }
            }
        });
        mViewHolder.tvName.setText(getItem(position).className);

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
        public void select(int position, MedicineBean bean);
    }

    public void setCallBack(CallBack cb) {
        this.callBack = cb;
    }
}
