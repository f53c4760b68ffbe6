/*
 * Lists a team of doctors in the platform's two-line row, with the person name above and the
 * technical title below.
 */
package com.hk1949.jkhypat.assessment.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk1949.jkhypat.adapter.BaseListAdapter;
import com.hk1949.jkhypat.bean.DoctorBean;

import java.util.List;

/**
 * 评估的专家团队: 医生姓名和职称
 */
public class ExpertTeamAdapter extends BaseListAdapter<DoctorBean> {

    public ExpertTeamAdapter(Context context, List<DoctorBean> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is refilled. Only a missing row is inflated, unattached, from
        // simple_list_item_2, whose text1 and text2 the lines below fill.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        DoctorBean doctor = mDatas.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(doctor.getPersonName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(doctor.getTechnicalTitle());
        return convertView;
    }
}
