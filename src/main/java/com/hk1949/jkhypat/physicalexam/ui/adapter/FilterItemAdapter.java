/*
 * Binds the options of one filter group as labelled cells. A checked option is drawn as white text
 * on bg_blue_3 and an unchecked one as black_text on bg_gray_stroke_1. It reads the check flags
 * but never sets them; FilterAdapter changes them and builds a new instance of this adapter on
 * each rebind.
 */
package com.hk1949.jkhypat.physicalexam.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.BaseListAdapter;
import com.hk1949.jkhypat.physicalexam.data.model.FilterType;

import java.util.List;

public class FilterItemAdapter extends BaseListAdapter<FilterType.Child> {

    public FilterItemAdapter(Context context, List<FilterType.Child> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if(convertView == null) {
            // Inflating with parent and false keeps the cell's layout params while leaving the
            // GridView to add the cell itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_physical_filter_item, parent, false);
            mViewHolder = new ViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        initValue(mViewHolder, position);
        return convertView;
    }

    /**
     * 把对应位置的数据源赋给视图
     *
     * @param mViewHolder
     * @param position
     */
    private void initValue(ViewHolder mViewHolder, int position) {
        FilterType.Child child = mDatas.get(position);
        mViewHolder.value.setText(child.getLabel());
        // Text colour and background are set in both branches so a recycled cell drops the
        // previous option's look.
        if(child.isCheck()) {
            mViewHolder.value.setTextColor(mContext.getResources().getColor(R.color.white));
            mViewHolder.value.setBackgroundResource(R.drawable.bg_blue_3);
        } else {
            mViewHolder.value.setTextColor(mContext.getResources().getColor(R.color.black_text));
            mViewHolder.value.setBackgroundResource(R.drawable.bg_gray_stroke_1);
        }
    }

    private class ViewHolder {
        public TextView value;

        public ViewHolder(View rootView) {
            this.value = (TextView) rootView.findViewById(R.id.value);
        }
    }
}
