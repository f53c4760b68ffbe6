/*
 * Binds message notices to list rows. getView inflates adapter_message_notice_item only when no
 * recycled row is given, and keeps the row's three views in a ViewHolder stored as the row tag.
 * initValue then fills the title, the send time and the marker icon from mDatas at that position.
 */
package com.hk1949.jkhypat.home.message.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.BaseListAdapter;
import com.hk1949.jkhypat.home.message.data.model.MessageNotice;
import com.hk1949.jkhypat.utils.DateUtil;

import java.util.List;

public class MessageNoticeAdapter extends BaseListAdapter<MessageNotice> {

    public MessageNoticeAdapter(Context context, List datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_message_notice_item, parent, false);
            mViewHolder = new ViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // Runs for recycled rows too, so every field is overwritten on each call. Otherwise a
        // recycled row would keep the previous item's values.
        initValue(mViewHolder, position);
        return convertView;
    }

    private void initValue(ViewHolder mViewHolder, int position) {
        mViewHolder.tvMessageTitle.setText(mDatas.get(position).getTitle());
        // The send time is formatted with the pattern "yyyy-MM-dd HH:mm", which gives minutes but
        // no seconds.
        mViewHolder.tvMessageDate.setText(DateUtil.getFormatDate(
                mDatas.get(position).getSendTime(), "yyyy-MM-dd HH:mm"));
        // Only a readStatus of exactly "1" hides the marker. Any other string shows it. Both
        // branches set visibility so a recycled row never keeps a stale marker.
        if (mDatas.get(position).getReadStatus().equals("1")) {
            mViewHolder.ivRemark.setVisibility(View.GONE);
        } else {
            mViewHolder.ivRemark.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds view references, so findViewById runs once per inflated row instead of on every bind.
     */
    private class ViewHolder {
        private TextView tvMessageTitle, tvMessageDate;
        private ImageView ivRemark;

        public ViewHolder(View view) {
            tvMessageTitle = (TextView) view.findViewById(R.id.tv_message_title);
            tvMessageDate = (TextView) view.findViewById(R.id.tv_message_date);
            ivRemark = (ImageView) view.findViewById(R.id.iv_remark);
        }
    }
}
