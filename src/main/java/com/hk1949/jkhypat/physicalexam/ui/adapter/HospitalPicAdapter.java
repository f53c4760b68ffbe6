/*
 * Shows a hospital's pictures, each cell a picture loaded through the app's ImageLoader with
 * default_baogao_tupian passed to getCommon. A play button is shown only for entries that carry a
 * video URL.
 */
package com.hk1949.jkhypat.physicalexam.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.BaseListAdapter;
import com.hk1949.jkhypat.global.data.model.Hospital;
import com.hk1949.jkhypat.utils.ImageLoader;

import java.util.List;

public class HospitalPicAdapter extends BaseListAdapter<Hospital.HospitalPic> {
    public HospitalPicAdapter(Context context, List<Hospital.HospitalPic> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if(convertView == null) {
            // New cells keep their holder as the view tag so recycled cells skip the view lookups.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_hospical_pic_item, null);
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
        Hospital.HospitalPic pic = mDatas.get(position);
        ImageLoader.displayImage(pic.getPicUrl(), mViewHolder.ivIcon, ImageLoader.getCommon(R.drawable.default_baogao_tupian));
        // Any non-null video URL, even an empty string, shows the button; only null hides it.
        if(null!=pic.getVideoUrl())
            mViewHolder.ibPalyVedio.setVisibility(View.VISIBLE);
        else {
            // GONE rather than INVISIBLE, so a hidden button takes no space; both branches run on
            // every bind so a recycled cell doesn't keep the last entry's visibility.
            mViewHolder.ibPalyVedio.setVisibility(View.GONE);
        }
    }

    private class ViewHolder {
        private ImageView ivIcon;
        private ImageButton ibPalyVedio;
        private void initView(View view) {
            ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
            ibPalyVedio = (ImageButton) view.findViewById(R.id.ib_paly_vedio);
        }
    }
}
