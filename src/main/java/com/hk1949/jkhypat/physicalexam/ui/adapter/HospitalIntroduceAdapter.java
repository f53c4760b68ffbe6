/*
 * Lists a hospital's services, each row an icon loaded from the service's icon URL through the
 * app's ImageLoader and the service description.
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

public class HospitalIntroduceAdapter extends BaseListAdapter<Hospital.HospitalService> {
    public HospitalIntroduceAdapter(Context context, List<Hospital.HospitalService> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if(convertView == null) {
            // The holder is created once per new row and kept as the tag, so recycled rows reuse
            // the looked-up views.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_hospical_introduce_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.initView(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        initValue(mViewHolder, position);
        return convertView;
    }

    private void initValue(ViewHolder mViewHolder, int position) {
        // Reads from the inherited mDatas list; position must be within its size.
        Hospital.HospitalService service = mDatas.get(position);
        // Called on every bind so a recycled row's image view is pointed at this service's icon.
        ImageLoader.displayImage(service.getIcoUrl(), mViewHolder.ivTitle, ImageLoader.getCommon());
        mViewHolder.tvContent.setText(service.getServiceDesc());
    }

    private class ViewHolder {
        private ImageView ivTitle;
        private TextView tvContent;
        private void initView(View view) {
            ivTitle = (ImageView) view.findViewById(R.id.iv_title);
            tvContent = (TextView) view.findViewById(R.id.tv_content);
        }
    }
}
