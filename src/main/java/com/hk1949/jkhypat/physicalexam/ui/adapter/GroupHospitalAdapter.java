/*
 * Lists hospitals as cards with a picture, name, address and phone, the picture loaded from the
 * hospital's picture path through the app's ImageLoader. Missing text fields show as empty rather
 * than as a bare label.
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
import com.hk1949.jkhypat.global.data.model.Hospital;
import com.hk1949.jkhypat.utils.ImageLoader;

import java.util.List;

public class GroupHospitalAdapter extends BaseListAdapter<Hospital> {
    /**
     * Takes a raw List, so nothing checks the element type here; every element must be a Hospital
     * or initValue fails when it reads one.
     */
    public GroupHospitalAdapter(Context context, List datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_group_hospital, parent, false);
            mViewHolder = new ViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        initValue(mViewHolder, position);

        return convertView;
    }

    private void initValue(ViewHolder viewHolder, int position) {
        Hospital hospital = mDatas.get(position);
        // Called on every bind, so a recycled row is pointed at this hospital's picture.
        ImageLoader.displayImage(hospital.getPicPath(),viewHolder.ivHospital, ImageLoader.getCommon());
        viewHolder.tvHospitalName.setText(hospital.getHospitalName() == null ? "" : hospital.getHospitalName());
        // The label is added only when a value exists: a null address gives "", and an address X
        // gives "地址:X". The phone line works the same way.
        viewHolder.tvHospitalAddress.setText(hospital.getAddress() == null ? "" : "地址:" + hospital.getAddress());
        viewHolder.tvHospitalPhone.setText(hospital.getPhone() == null ? "" : "电话:" + hospital.getPhone());
    }

    public class ViewHolder {
        private ImageView ivHospital;
        private TextView tvHospitalName;
        private TextView tvHospitalAddress;
        private TextView tvHospitalPhone;

        public ViewHolder(View view) {
            super();
            ivHospital = (ImageView) view.findViewById(R.id.iv_hospital);
            tvHospitalName = (TextView) view.findViewById(R.id.tv_hospital_name);
            tvHospitalAddress = (TextView) view.findViewById(R.id.tv_hospital_address);
            tvHospitalPhone = (TextView) view.findViewById(R.id.tv_hospital_phone);
        }

    }
}
