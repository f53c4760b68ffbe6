/*
 * Lists hospitals by name for choosing one. The checked hospital is drawn in the blue_3 colour
 * with fake-bold text, and every other one in black_text with normal weight. The list and context
 * live in the inherited mDatas and mContext fields.
 */
package com.hk1949.jkhypat.physicalexam.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.BaseListAdapter;
import com.hk1949.jkhypat.global.data.model.Hospital;

import java.util.List;

public class ChooseHospitalAdapter extends BaseListAdapter<Hospital> {


    public ChooseHospitalAdapter(Context context, List<Hospital> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if(convertView == null) {
            // Inflating against parent without attaching keeps the row's layout params from the
            // list.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.left_single_line, parent, false);
            mViewHolder = new ViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        mViewHolder.tvName.setText(mDatas.get(position).getHospitalName());
        // Colour and boldness are set in both branches because a recycled row may still carry the
        // previous hospital's styling.
        if(mDatas.get(position).isCheck()) {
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
            this.tvName = (TextView) rootView.findViewById(R.id.tv_name);
        }
    }
}
