/*
 * Shows package type labels in a single-line list, marking the checked type with blue bold text
 * and all others with the plain text color. Rows are recycled through a ViewHolder kept in the
 * view tag.
 */
package com.hk1949.jkhypat.physicalexam.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.BaseListAdapter;
import com.hk1949.jkhypat.physicalexam.data.model.PackageType;

import java.util.List;

/**
 * 套餐类型adapter
 *
 */
public class PhysicalTypeAdapter extends BaseListAdapter<PackageType> {

    public PhysicalTypeAdapter(Context context, List<PackageType> data) {

        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.left_single_line, parent, false);
            mViewHolder = new ViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        mViewHolder.tvName.setText(mDatas.get(position).getLabel());
        // Both branches set the color and the fake-bold flag, so a reused row drops the styling of
        // the item it showed before.
        if (mDatas.get(position).isCheck()) {
            mViewHolder.tvName.setTextColor(mContext.getResources().getColor(R.color.blue_3));
            mViewHolder.tvName.getPaint().setFakeBoldText(true);
        } else {
            mViewHolder.tvName.setTextColor(mContext.getResources().getColor(R.color.black_text));
            mViewHolder.tvName.getPaint().setFakeBoldText(false);
        }

        return convertView;
    }

    private class ViewHolder {
        public TextView tvName;

        public ViewHolder(View rootView) {
            // Only the name TextView is looked up, since it carries both the label and the checked
            // styling.
            tvName = (TextView) rootView.findViewById(R.id.tv_name);
        }
    }

}
