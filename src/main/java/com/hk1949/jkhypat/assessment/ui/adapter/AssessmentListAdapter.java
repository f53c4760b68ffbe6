/*
 * Lists assessment types in the platform's two-line row, with the type name on the first line and
 * its description on the second.
 */
package com.hk1949.jkhypat.assessment.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk1949.jkhypat.adapter.BaseListAdapter;
import com.hk1949.jkhypat.assessment.data.model.AssessType;

import java.util.List;

/**
 * 评估类型列表: 名称和说明
 */
public class AssessmentListAdapter extends BaseListAdapter<AssessType> {

    public AssessmentListAdapter(Context context, List<AssessType> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is refilled. Only when there is none is a new row inflated, without being
        // attached to the parent, as ListView expects.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        AssessType type = mDatas.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(type.getAssessTypeName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(type.getAssessDescribe());
        return convertView;
    }
}
