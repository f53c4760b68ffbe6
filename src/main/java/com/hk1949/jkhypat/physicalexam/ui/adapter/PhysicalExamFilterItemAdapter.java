/*
 * Shows a filter type's options as radio buttons and keeps one of them checked by index. choice
 * starts at 0, so the first option is checked until the user picks another. Checking a button
 * stores its position, redraws every cell so the others are unchecked, and then reports the option
 * through CallBack.
 */
package com.hk1949.jkhypat.physicalexam.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.physicalexam.data.model.FilterType;

import java.util.ArrayList;
import java.util.List;

public class PhysicalExamFilterItemAdapter extends BaseAdapter {
    private List<FilterType.Child> datas = new ArrayList<>();
    LayoutInflater mLayoutInflater;
    /**
     * Index of the checked option; getView compares each cell's position against it.
     */
    int choice = 0;
    Context context;
    private CallBack callBack;

    public PhysicalExamFilterItemAdapter(List<FilterType.Child> mDatas, Context context) {
        this.datas = mDatas;
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public FilterType.Child getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.phy_exam_filter_item2, null);
            mViewHolder = new ViewHolder();
            mViewHolder.initViews(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        final FilterType.Child child = getItem(position);
        mViewHolder.rbSelected.setText(child.getLabel());
        // The listener is cleared first so that the setChecked calls below, which restore state on
        // a recycled view, do not fire the old listener and report a selection the user did not
        // make.
        mViewHolder.rbSelected.setOnCheckedChangeListener(null);
        if (position == choice) {
            mViewHolder.rbSelected.setChecked(true);
        } else {
            mViewHolder.rbSelected.setChecked(false);
        }
        mViewHolder.rbSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a change to checked counts; unchecks, including those caused by the redraw,
                // are ignored.
                if (isChecked) {
                    choice = position;
                    // The redraw rebinds each cell against the new choice, which unchecks the
                    // button that was checked before.
                    notifyDataSetChanged();
                    if (callBack != null) {
                        callBack.select(position, child);
                    }
                }
            }
        });
        return convertView;
    }

    public void setCallBack(CallBack cb) {
        this.callBack = cb;
    }

    public interface CallBack {
        void select(int position, FilterType.Child child);
    }

    private class ViewHolder {

        public RadioButton rbSelected;

        public void initViews(View rootView) {
            rbSelected = (RadioButton) rootView
                    .findViewById(R.id.rbSelected);
        }
    }
}
