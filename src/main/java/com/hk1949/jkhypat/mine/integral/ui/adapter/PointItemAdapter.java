/*
 * Turns point records into rows of the adapter_point_item layout. Each row shows the record's type
 * description, its date formatted as yyyy-MM-dd, and its value as a plus-prefixed point count.
 * Each inflated row keeps a ViewHolder as its tag, so recycled rows skip the three findViewById
 * lookups.
 */
package com.hk1949.jkhypat.mine.integral.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.BaseListAdapter;
import com.hk1949.jkhypat.mine.integral.data.model.PointRecord;
import com.hk1949.jkhypat.utils.DateUtil;

import java.util.List;

public class PointItemAdapter extends BaseListAdapter<PointRecord> {


    /**
     * The list is handed to the base adapter; the activity passes the list it later fills and
     * clears.
     */
    public PointItemAdapter(Context context, List datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        // A new row is inflated only when no recycled view is offered, and its holder is attached
        // as the tag for later reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.adapter_point_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.initView(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        initValue(mViewHolder, position);
        return convertView;
    }

    /**
     * Refills all three fields every time, so a recycled row shows none of its previous record's
     * text.
     */
    private void initValue(ViewHolder mViewHolder, int position) {
        PointRecord pointRecord = mDatas.get(position);
        mViewHolder.tvContent.setText(pointRecord.getRecordTypeDesc());
        mViewHolder.tvDate.setText(DateUtil.getFormatDate(pointRecord.getRecordDatetime(),"yyyy-MM-dd"));
        // Example: a record value of 5 shows as "+5积分".
        mViewHolder.tvCount.setText("+"+pointRecord.getRecordValue()+"积分");
    }


    public class ViewHolder {

        private TextView tvContent;
        private TextView tvCount;
        private TextView tvDate;

        private void initView(View convertView) {
            tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            tvCount = (TextView) convertView.findViewById(R.id.tv_count);
            tvDate = (TextView) convertView.findViewById(R.id.tv_date);
        }
    }
}
