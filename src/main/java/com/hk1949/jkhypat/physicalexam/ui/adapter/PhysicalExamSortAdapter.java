/*
 * Lists sort options in a single-line layout and highlights the one equal to mSort, which starts
 * as the value given to the constructor. Clicking a row makes its option the new mSort and redraws
 * the list so the highlight moves. The position and the option are then passed to CallBack.
 */
package com.hk1949.jkhypat.physicalexam.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.physicalexam.data.model.SortType;

import java.util.ArrayList;
import java.util.List;

public class PhysicalExamSortAdapter extends BaseAdapter {
    private List<SortType> mDatas = new ArrayList<>();
    LayoutInflater mLayoutInflater;
    int choice = 0;
    private CallBack callBack;
    /**
     * The selected sort, matched with SortType.equals, so the highlighted row is the one whose
     * option equals this value rather than one at a remembered index.
     */
    private SortType mSort;

    public PhysicalExamSortAdapter(SortType sort, List<SortType> datas, Activity mActivity) {
        this.mDatas = datas;
        this.mSort = sort;
        mLayoutInflater = mActivity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public SortType getItem(int position) {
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
            convertView = mLayoutInflater.inflate(R.layout.left_single_line, null);
            mViewHolder = new ViewHolder();
            mViewHolder.initViews(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        final TextView name = mViewHolder.tvName;
        mViewHolder.tvName.setText(getItem(position).getLabel());
        // Both colours are set on every bind because a recycled row may still carry the highlight
        // from a different option.
        name.setTextColor(getItem(position).equals(mSort) ? Color.parseColor("#EC6941") : Color.BLACK);
        // The click listener is replaced on each bind so it refers to this row's current position
        // and text view.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choice = position;
                mSort = getItem(position);
                if (position == choice) {
                    name.setTextColor(Color.parseColor("#EC6941"));
                } else {
                    name.setTextColor(Color.BLACK);
                }
                // Redrawing rebinds every row against the new mSort, which resets the previously
                // highlighted row to black.
                notifyDataSetChanged();
                if (callBack != null) {
                    callBack.select(position, mSort);
                }
            }
        });
        return convertView;
    }

    public void setCallBack(CallBack cb) {
        this.callBack = cb;
    }

    public interface CallBack {
        void select(int position, SortType sort);
    }

    private class ViewHolder {

        public TextView tvName;

        public void initViews(View rootView) {
            tvName = (TextView) rootView.findViewById(R.id.tv_name);
        }
    }
}
