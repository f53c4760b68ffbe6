/*
 * Binds each hospital service to a list row that shows its icon and its description text; the icon
 * is loaded through ImageLoader with the common display options. getView inflates a row only when
 * no recycled view is given and keeps a ViewHolder in the view's tag. initValue then fills that
 * holder from the item at the same position in mDatas.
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

public class HospitalServiceAdapter extends BaseListAdapter<Hospital.HospitalService> {
    public HospitalServiceAdapter(Context context, List<Hospital.HospitalService> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            // The row is inflated with a null parent, so the layout parameters on the XML root are
            // not resolved against the list.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_hospical_service_item, null);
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
        // The position indexes mDatas directly, so it must lie within the list the base adapter
        // was given.
        Hospital.HospitalService service = mDatas.get(position);
        ImageLoader.displayImage(service.getIcoUrl(), mViewHolder.ivTitle, ImageLoader.getCommon());
        mViewHolder.tvContent.setText(service.getServiceDesc());
    }

    /**
     * Holds the icon and text views, found once per inflated row, so recycled rows skip repeated
     * findViewById lookups.
     */
    private class ViewHolder {
        private ImageView ivTitle;
        private TextView tvContent;

        private void initView(View view) {
            ivTitle = (ImageView) view.findViewById(R.id.iv_title);
            tvContent = (TextView) view.findViewById(R.id.tv_content);
        }
    }
}
