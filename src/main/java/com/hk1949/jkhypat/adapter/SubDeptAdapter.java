/*
 * Shows the departments that sit under one chosen top-level department and reports which one the
 * user taps. The constructor copies the candidates into mDatas and drops every one whose deptCode
 * does not begin with the chosen department's deptCode. Each row shows its deptName. Its click
 * listener hands the position and Department to the CallBack set through setCallBack, and does
 * nothing if none has been set.
 */
package com.hk1949.jkhypat.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.bean.Department;

import java.util.ArrayList;

public class SubDeptAdapter extends BaseAdapter {
    private ArrayList<Department> mDatas = new ArrayList<Department>();
    LayoutInflater mLayoutInflater;
    Department selected_first_bean;

    public SubDeptAdapter(Department selected_first_bean, ArrayList<Department> second_body_catogeries, Activity mActivity) {
        // Filtering works on this copy, so the caller's list keeps all its entries.
        mDatas.addAll(second_body_catogeries);
        mLayoutInflater = mActivity.getLayoutInflater();

        this.selected_first_bean = selected_first_bean;

        ArrayList<Department> delete = new ArrayList<>();
        for (Department bean : mDatas) {
            // This is a prefix match. With chosen code "10", the codes "1001" and "10" are kept
            // while "2001" is removed. A null deptCode on either side throws a
            // NullPointerException.
            if (!bean.deptCode.startsWith(selected_first_bean.deptCode)) {
                delete.add(bean);
            }
        }
        // Removal is done after the loop; removing inside the for-each over mDatas would throw
        // ConcurrentModificationException.
        mDatas.removeAll(delete);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Department getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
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
        final Department bean = getItem(position);
        // The listener is replaced on each bind so a reused row reports the department now at its
        // position. The null check lets rows be tapped before any callback is registered.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.select(position, bean);
                }
            }
        });
        mViewHolder.tvName.setText(getItem(position).deptName);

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
        public void select(int position, Department bean);
    }

    public void setCallBack(CallBack cb) {
        this.callBack = cb;
    }
}
