package com.hk1949.jkhypat.physicalexam.ui.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.BaseListAdapter;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.global.ui.activity.WebViewerActivity;
import com.hk1949.jkhypat.physicalexam.data.model.CatesExamCode;
import com.hk1949.jkhypat.url.URL;

import java.util.ArrayList;

/**
 * The exam items of one item class, one name a row; a tap opens the item's interpretation page.
 */
public class PhysicalItemSeriesListAdapter extends BaseListAdapter<CatesExamCode> {

    public PhysicalItemSeriesListAdapter(ArrayList<CatesExamCode> datas, BaseActivity activity) {
        super(activity, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.left_single_line, parent, false);
        }
        final CatesExamCode item = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.getPhysicalName());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openItemDetail(mContext, item);
            }
        });
        return convertView;
    }

    /**
     * Opens the interpretation page of an exam item, as the item lists of the disease screens do.
     */
    static void openItemDetail(android.content.Context context, CatesExamCode item) {
        Intent intent = new Intent(context, WebViewerActivity.class);
        intent.putExtra("title", item.getPhysicalName());
        intent.putExtra("URL", URL.queryDetailExams(item.getPhysicalIdNo()));
        context.startActivity(intent);
    }
}
