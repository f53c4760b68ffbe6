/*
 * Shows each reason string in a single_textview row, prefixed with its one-based number.
 */
package com.hk1949.jkhypat.physicalexam.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.BaseListAdapter;

import java.util.List;

/**
 * The possible reasons why no report was found, numbered from 1.
 */
public class ReportFailReasonsAdapter extends BaseListAdapter<String> {

    public ReportFailReasonsAdapter(Context context, List<String> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.single_textview, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText((position + 1) + ". " + mDatas.get(position));
        return convertView;
    }
}
