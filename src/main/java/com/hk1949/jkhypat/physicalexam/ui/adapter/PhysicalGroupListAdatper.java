/*
 * Binds physical exam group activities to rows that show a picture, the activity's date range and
 * an end marker. getView reuses a row's ViewHolder tag when the list passes in a recycled view.
 * initValue then fills the holder from the GroupPhysical at that position.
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
import com.hk1949.jkhypat.physicalexam.data.model.GroupPhysical;
import com.hk1949.jkhypat.utils.DateUtil;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.ScreenUtil;
import com.hk1949.jkhypat.utils.ViewUtil;

import java.util.List;

/**
 * 体检活动Adatper
 */
public class PhysicalGroupListAdatper extends BaseListAdapter<GroupPhysical> {
    /**
     * The list is taken as a raw type and handed unchanged to the base adapter, which reads it as
     * GroupPhysical items.
     */
    public PhysicalGroupListAdatper(Context context, List datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_physical_group, parent, false);
            mViewHolder = new ViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        initValue(mViewHolder, position);
        return convertView;
    }

    private void initValue(ViewHolder viewHolder, int position) {
        GroupPhysical group = mDatas.get(position);
        // The picture is resized on each bind from the current screen width, with the other two
        // arguments passed through to ViewUtil.setViewSize as given.
        ViewUtil.setViewSize(viewHolder.ivGroupPic, ScreenUtil.getScreenWidth(mContext), 1, (float) 0.333333333);
        ImageLoader.displayImage(group.getPicUrl(), viewHolder.ivGroupPic, ImageLoader.getCommon());
        // DateUtil formats both the start and the end time with the yyyy-MM-dd pattern, and the
        // two dates are joined into one label line.
        viewHolder.tvExamTime.setText("活动时间:" + DateUtil.getFormatDate(group.getStartTime(), "yyyy-MM-dd") + "至" + DateUtil.getFormatDate(group.getEndTime(), "yyyy-MM-dd"));
        // A status of 0 shows the end marker and any other value hides it. Both branches are
        // needed because a recycled row may still show the marker from an earlier group.
        if (group.getStatus() == 0) {
            viewHolder.ivEnd.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivEnd.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the three bound views once in its constructor, so binding a recycled row costs no
     * further lookups.
     */
    public class ViewHolder {
        private ImageView ivGroupPic;
        private ImageView ivEnd;
        private TextView tvExamTime;

        public ViewHolder(View view) {
            ivGroupPic = (ImageView) view.findViewById(R.id.iv_group_pic);
            ivEnd = (ImageView) view.findViewById(R.id.iv_end);
            tvExamTime = (TextView) view.findViewById(R.id.tv_exam_time);
        }
    }
}
