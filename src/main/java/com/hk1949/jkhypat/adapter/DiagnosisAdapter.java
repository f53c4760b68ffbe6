/*
 * Shows a list of BodyItem rows with one selected row, which gets its own background and has its
 * head and foot views shown. The constructor picks the first selection by matching codes. A row
 * tap moves the selection, redraws the list and reports the new item through the optional
 * CallBack.
 */
package com.hk1949.jkhypat.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.bean.BodyItem;

import java.util.ArrayList;

public class DiagnosisAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<BodyItem> bodyLists;
    private BodyItem body;
    private LayoutInflater inflater;
    /**
     * Position of the selected row; stays 0 when no item's code matches the given body.
     */
    private int choice = 0;

    public DiagnosisAdapter(Activity context,
                            ArrayList<BodyItem> bodyLists, BodyItem body) {
        this.inflater = LayoutInflater.from(context);
        this.body = body;
        this.bodyLists = bodyLists;
        // Linear scan for the first entry whose code equals body.code. For example, with codes A,
        // B, C and body.code B, choice becomes 1.
        for (int i = 0; i < bodyLists.size(); i++) {
            BodyItem b = bodyLists.get(i);
            if (b.code.equals(body.code)) {
                choice = i;
                break;
            }
        }

    }

    @Override
    public int getCount() {
        return bodyLists.size();
    }

    @Override
    public BodyItem getItem(int position) {
        return bodyLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.diagnosis_listview, null);
            holder = new ViewHolder();
            holder.initView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set all three properties because a recycled view may still carry the other
        // state from an earlier row.
        if (position == choice) {
            holder.layoutBody.setBackgroundColor(Color.parseColor("#F7F7F7"));
            holder.head.setVisibility(View.VISIBLE);
            holder.foot.setVisibility(View.VISIBLE);
        } else {
            holder.layoutBody.setBackgroundColor(Color.parseColor("#ECECEC"));
            holder.head.setVisibility(View.GONE);
            holder.foot.setVisibility(View.GONE);
        }
        holder.ivIcon.setImageResource(getItem(position).drawableResId);
        holder.tvTitle.setText(getItem(position).name);
        // The listener is set again on every bind so the captured position matches the row this
        // view now shows.
        holder.layoutBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choice = position;
                body = getItem(position);
                // Redraws before calling back, so every visible row is re-styled against the new
                // choice.
                notifyDataSetChanged();
                if (callBack != null) {
                    callBack.select(position, body);
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {

        private ImageView ivIcon;
        private TextView tvTitle;
        private View head;
        private View foot;
        private View layoutBody;

        private void initView(View v) {
            ivIcon = (ImageView) v.findViewById(R.id.iv_icon);
            tvTitle = (TextView) v.findViewById(R.id.tv_title);
            head = v.findViewById(R.id.view_head);
            foot = v.findViewById(R.id.view_foot);
            layoutBody = v.findViewById(R.id.layout_body);
        }
    }

    private CallBack callBack;

    /**
     * Receives the tapped position and item after the selection has already moved.
     */
    public interface CallBack {
        public void select(int position, BodyItem b);
    }

    public void setCallBack(CallBack cb) {
        callBack = cb;
    }
}
