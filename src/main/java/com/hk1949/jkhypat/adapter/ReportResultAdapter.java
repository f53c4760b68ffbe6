/*
 * Shows a flat list of exam result items inside an ExpandableListView. Every FileItemInfoList is a
 * group and no group has children, so the child methods return only placeholders. Each group row
 * reuses a ViewHolder stored in its tag. A numeric result shows its value, unit and reference
 * range, plus an indicator icon chosen by comparing the value with referenceLower after parseBound
 * turns that string into a number. A qualitative result shows only its text.
 */
package com.hk1949.jkhypat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.physicalexam.data.model.FileItemInfoList;
import com.hk1949.jkhypat.utils.Logger;

import java.util.ArrayList;

public class ReportResultAdapter extends BaseExpandableListAdapter {

    private ArrayList<FileItemInfoList> itemLists = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;


    public ReportResultAdapter(Context context,ArrayList<FileItemInfoList> itemLists) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.itemLists = itemLists;
    }

    @Override
    public int getGroupCount() {
        return itemLists.size();
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        // Zero children makes every item a plain row that cannot expand. The null returned by
        // getChild and getChildView relies on this count staying 0.
        return 0;
    }

    @Override
    public FileItemInfoList getGroup(int groupPosition) {
        return itemLists.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.inflate_exam_result_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.initView(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        FileItemInfoList itemInfo = getGroup(groupPosition);
        Logger.e("adapter", " itemInfo.resultPrompt " + itemInfo.resultPrompt + " itemInfo.quantityResult " + itemInfo.quantityResult);
        // The name is always written so recycled rows never keep an earlier item's name.
        mViewHolder.tvName.setText(itemInfo.itemName);
        // Hiding the icon before the branches means a recycled row keeps no icon from an earlier
        // item. The icon stays hidden unless one of the comparisons below shows it.
        mViewHolder.ivImg.setVisibility(View.GONE);
        if (itemInfo.reusltType){
            mViewHolder.tvValue.setText(""+itemInfo.quantityResult);
            // When referenceLower cannot be parsed, parseBound returns NaN and both comparisons
            // are false, so no icon appears. A value equal to the bound matches neither branch
            // either. Example: value 3.2 with referenceLower "4.0" takes this branch and shows
            // icon_zhibiao_di.
            if (itemInfo.quantityResult < parseBound(itemInfo.referenceLower)){
                mViewHolder.ivImg.setVisibility(View.VISIBLE);
                mViewHolder.ivImg.setImageResource(R.drawable.icon_zhibiao_di);
            } else if (itemInfo.quantityResult > parseBound(itemInfo.referenceLower)){
                mViewHolder.ivImg.setImageResource(R.drawable.icon_zhibiao_gao);
                mViewHolder.ivImg.setVisibility(View.VISIBLE);
            }
            mViewHolder.tvUnite.setText(itemInfo.itemUnit);
            mViewHolder.tvRange.setText("参考范围:" + itemInfo.referenceScope);
        } else {
            mViewHolder.tvValue.setText(itemInfo.qualitativeResult);
            mViewHolder.tvUnite.setText("");
            mViewHolder.tvRange.setText("");
        }
        return convertView;
    }

    /**
     * Trims whitespace before parsing, so " 4.0 " gives 4.0. A null string (NullPointerException)
     * and non-numeric text (NumberFormatException) are both caught as RuntimeException and give
     * NaN, which makes every later comparison false.
     */
    private double parseBound(String bound) {
        try {
            return Double.parseDouble(bound.trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    public class ViewHolder{
        private TextView tvName;
        private TextView tvValue;
        private TextView tvUnite;
        private TextView tvRange;
        private ImageView ivImg;

        private void initView(View v){
            tvName = (TextView) v.findViewById(R.id.tv_name);
            tvValue = (TextView) v.findViewById(R.id.tv_value);
            tvUnite = (TextView) v.findViewById(R.id.tv_unite);
            tvRange = (TextView) v.findViewById(R.id.tv_range);
            ivImg = (ImageView)v.findViewById(R.id.iv_img);
        }
    }
}
