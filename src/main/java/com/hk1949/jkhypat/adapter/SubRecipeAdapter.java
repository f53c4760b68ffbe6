/*
 * Shows recipe child categories by their healthTypeName and reports which one was tapped. Unlike
 * the other sub adapters here, it keeps the caller's list as given, with no copy and no filtering.
 * A tap stores the tapped item in subCate, asks the list to redraw, and then passes the position
 * and that item to the registered callback.
 */
package com.hk1949.jkhypat.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.bean.CategoryBean;

import java.util.ArrayList;

public class SubRecipeAdapter extends BaseAdapter {

    private ArrayList<CategoryBean.ChildBean> dataLists = new ArrayList<>();
    private LayoutInflater mLayoutInflater;
    private CategoryBean.ChildBean subCate;

    public SubRecipeAdapter(CategoryBean.ChildBean subCate, ArrayList<CategoryBean.ChildBean> dataLists, Activity activity) {
        // The adapter and the caller share this list, so the caller's later changes show after
        // notifyDataSetChanged.
        this.dataLists = dataLists;
        mLayoutInflater = activity.getLayoutInflater();
        this.subCate = subCate;
    }

    @Override
    public int getCount() {
        return dataLists.size();
    }

    @Override
    public CategoryBean.ChildBean getItem(int position) {
        return dataLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.recipe_child_type, null);
            mViewHolder = new ViewHolder();
            mViewHolder.initViews(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // The listener is set again on every bind so that a recycled row reports its current
        // position rather than the one it was first created for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback below receives subCate, so it gets the item just tapped. A callback
                // set after the tap is not told about it.
                subCate = getItem(position);
                notifyDataSetChanged();
                if (callBack != null) {
                    callBack.select(position, subCate);
                }
            }
        });
        mViewHolder.tvName.setText(getItem(position).healthTypeName);

        return convertView;
    }

    private class ViewHolder {
        /*** 名称 **/
        public TextView tvName;

        public void initViews(View rootView) {
            tvName = (TextView) rootView.findViewById(R.id.tv_name);
        }
    }

    private CallBack callBack;

    public interface CallBack {
        public void select(int postion, CategoryBean.ChildBean childBean);
    }

    public void setCallBack(CallBack cb) {
        this.callBack = cb;

    }
}
