/*
 * Feeds an expandable list with exam report data: each FileInfo in the supplied list becomes a
 * group whose header shows its file class name, and the entries of that FileInfo's item list
 * become its child rows. The adapter keeps the caller's list rather than a copy, so changes made
 * to it appear once the list view redraws. Child rows reuse a ViewHolder kept in the row's tag and
 * are shaded in alternating colours. Each child shows either a numeric result with unit and
 * reference range, or a qualitative text result with the other two fields blank.
 */
package com.hk1949.jkhypat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.physicalexam.data.model.FileClassInfo;
import com.hk1949.jkhypat.physicalexam.data.model.FileInfo;
import com.hk1949.jkhypat.physicalexam.data.model.FileItemInfoList;
import com.hk1949.jkhypat.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class ReportAdapter extends BaseExpandableListAdapter {

    /**
     * The empty list assigned here is always replaced by the constructor's argument.
     */
    private List<FileInfo> fileLists = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;

    public ReportAdapter(Context context, List<FileInfo> fileLists) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.fileLists = fileLists;
    }

    @Override
    public int getGroupCount() {
        return fileLists.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An empty item list gives a group with no children. A group index out of range, or a null
        // item list, throws here.
        return fileLists.get(groupPosition).getItemLists().size();
    }



    @Override
    public FileClassInfo getGroup(int groupPosition) {
        return fileLists.get(groupPosition).getFileClassInfo();
    }



    @Override
    public FileItemInfoList getChild(int groupPosition, int childPosition) {
        // The cast assumes every element of the item list is a FileItemInfoList. Any other element
        // type raises a ClassCastException here, and also in getChildView, which reads its data
        // through this method.
        return (FileItemInfoList)fileLists.get(groupPosition).getItemLists().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds returns false, so the list view cannot use ids
        // to follow rows across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing the parent with attachToRoot false gives the row the parent's layout params
            // without adding it to the parent here.
            convertView = inflater.inflate(R.layout.inflate_exam_project, parent, false);
        }
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
        String fileClassName = fileLists.get(groupPosition).getFileClassInfo().fileClassName;
        tvName.setText(fileClassName);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.inflate_exam_result_item, parent, false);
            holder = new ViewHolder();
            holder.initView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FileItemInfoList itemList = getChild(groupPosition, childPosition);
        holder.tvName.setText(itemList.itemName);
        Logger.e(" if getChildView ", "getChildView size "+fileLists.get(groupPosition).getItemLists().size());
        // Even positions within a group are white and odd ones light grey. The count restarts at 0
        // in each group, so the first child of every group is white.
        if (childPosition%2 == 0){
            holder.layoutItem.setBackgroundColor(Color.rgb(255,255,255));
        }else {
            holder.layoutItem.setBackgroundColor(Color.rgb(239,240,240));
        }
        // reusltType true means a numeric result, built by string concatenation so 5.0 shows as
        // "5.0" with the unit and a labelled range beside it. Otherwise unit and range are set to
        // empty text, which also clears values a recycled row carried over from a numeric item.
        if (itemList.reusltType){
            holder.tvValue.setText(""+itemList.quantityResult);
            holder.tvUnite.setText(itemList.itemUnit);
            holder.tvRange.setText("参考范围:"+itemList.referenceScope);
        } else {
            holder.tvValue.setText(itemList.qualitativeResult);
            holder.tvUnite.setText("");
            holder.tvRange.setText("");
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    public class ViewHolder{
        private View layoutItem;
        private TextView tvName;
        private TextView tvValue;
        private TextView tvUnite;
        private TextView tvRange;

        private void initView(View v){
            layoutItem = v.findViewById(R.id.layout_item);
            tvName = (TextView) v.findViewById(R.id.tv_name);
            tvValue = (TextView) v.findViewById(R.id.tv_value);
            tvUnite = (TextView) v.findViewById(R.id.tv_unite);
            tvRange = (TextView) v.findViewById(R.id.tv_range);
        }
    }
}
