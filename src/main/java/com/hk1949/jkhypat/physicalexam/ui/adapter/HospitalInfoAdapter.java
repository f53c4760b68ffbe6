/*
 * Lists hospital detail lines, each an icon given as a drawable resource id and a line of text
 * from the matching DetailHospialInfo.
 */
package com.hk1949.jkhypat.physicalexam.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.BaseListAdapter;
import com.hk1949.jkhypat.physicalexam.data.model.DetailHospialInfo;

import java.util.List;

public class HospitalInfoAdapter extends BaseListAdapter<DetailHospialInfo> {
    public HospitalInfoAdapter(Context context, List<DetailHospialInfo> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if(convertView == null) {
            // A new row gets its holder stored as the view tag so a recycled row can skip the
            // findViewById lookups.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_hospical_info_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.initView(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // Values are set on every bind, whether the row is new or recycled, so nothing from an
        // earlier item stays.
        initValue(mViewHolder, position);
        return convertView;
    }

    private void initValue(ViewHolder mViewHolder, int position) {
        DetailHospialInfo hospialInfo = mDatas.get(position);
        // getDrawableId must be a valid drawable resource id; setImageResource resolves it from
        // the app resources.
        mViewHolder.ivIcon.setImageResource(hospialInfo.getDrawableId());
        mViewHolder.tvInfo.setText(hospialInfo.getHospitalContent());
    }

    private class ViewHolder {
        private ImageView ivIcon;
        private TextView tvInfo;
        private void initView(View view) {
            ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
            tvInfo = (TextView) view.findViewById(R.id.tv_info);
        }
    }
}
