/*
 * Binds hospitals to rows with a picture, a name, optional level and type labels, and a short
 * nested list of services. On each bind, the first two services are copied into a new list that
 * backs a fresh HospitalServiceAdapter for the nested ListView. The row therefore shows a preview
 * rather than the full service list.
 */
package com.hk1949.jkhypat.physicalexam.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.BaseListAdapter;
import com.hk1949.jkhypat.global.data.model.Hospital;
import com.hk1949.jkhypat.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 体检医院列表Adapter
 */
public class PhysicalHospitalAdapter extends BaseListAdapter<Hospital> {

    public PhysicalHospitalAdapter(Context c, List<Hospital> datas) {
        super(c, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_physical_hospital, parent, false);
            mViewHolder = new ViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        initValue(mViewHolder, position);
        return convertView;
    }

    private void initValue(ViewHolder holder, int position) {
        Hospital hospital = mDatas.get(position);
        // The same default drawable is passed for all three image options that
        // ImageLoader.getCommon takes here.
        ImageLoader.displayImage(hospital.getPicPath(), holder.imageView, ImageLoader.getCommon(R.drawable.default_liebiao_fuwu, R.drawable.default_liebiao_fuwu, R.drawable.default_liebiao_fuwu));
        holder.tvHosName.setText(hospital.getHospitalName());

        // A null or empty level label hides the view and clears its text, so a recycled row cannot
        // show the previous hospital's level.
        if (hospital.getHospitalLevelLabel() != null && hospital.getHospitalLevelLabel().length() != 0) {
            holder.hospitalLevel.setVisibility(View.VISIBLE);
            holder.hospitalLevel.setText(hospital.getHospitalLevelLabel());
        } else {
            holder.hospitalLevel.setText("");
            holder.hospitalLevel.setVisibility(View.GONE);
        }

        // The type label follows the same rule as the level label: it is shown only when it is
        // non-null and non-empty.
        if (hospital.getHospitalTypeLabel() != null && hospital.getHospitalTypeLabel().length() != 0) {
            holder.hospitalType.setVisibility(View.VISIBLE);
            holder.hospitalType.setText(hospital.getHospitalTypeLabel());
        } else {
            holder.hospitalType.setText("");
            holder.hospitalType.setVisibility(View.GONE);
        }

        // Example: a hospital with five services yields [s0, s1], one with a single service yields
        // [s0], and null or empty services give an empty nested list.
        List<Hospital.HospitalService> services = new ArrayList<>(2);
        if (hospital.getHospitalServices() != null && !hospital.getHospitalServices().isEmpty()) {
            for (int i = 0; i < hospital.getHospitalServices().size(); i++) {
                if (i < 2) {
                    services.add(hospital.getHospitalServices().get(i));
                }
            }
        }
        // A new adapter is set on every bind, so the nested list matches the current hospital even
        // when the row view is recycled.
        holder.lvService.setAdapter(new HospitalServiceAdapter(mContext, services));
        // The nested list is disabled, so its service rows do not respond to presses as separate
        // items.
        holder.lvService.setEnabled(false);
    }

    /**
     * Holds the row's views, including the nested service ListView, found once when the row is
     * inflated.
     */
    private class ViewHolder {
        private ImageView imageView;
        private TextView tvHosName;
        private TextView hospitalLevel;
        private TextView hospitalType;
        private ListView lvService;

        private ViewHolder(View view) {
            imageView = (ImageView) view.findViewById(R.id.imageView);
            tvHosName = (TextView) view.findViewById(R.id.tvHosName);
            hospitalLevel = (TextView) view.findViewById(R.id.hospital_level);
            hospitalType = (TextView) view.findViewById(R.id.hospital_type);
            lvService = (ListView) view.findViewById(R.id.lv_service);
        }
    }
}
