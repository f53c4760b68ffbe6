/*
 * Lists the report paper's item groups, one name per row, coloured by whether any entered data
 * exists for the group. On every getView it asks InputProcessor.hasInputed against
 * PhysicalDataHolder.getAll(). A group's colour therefore changes only when the list redraws after
 * new input, not at the moment the data changes.
 */
package com.hk1949.jkhypat.physicalexam.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.BaseListAdapter;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.physicalexam.business.process.InputProcessor;
import com.hk1949.jkhypat.physicalexam.data.PhysicalDataHolder;
import com.hk1949.jkhypat.physicalexam.data.model.DictPhysicalGroup;

import java.util.List;

/**
 * The item groups of the report paper; a group that already holds entered items is highlighted.
 */
public class PhysicalGroupAdapter extends BaseListAdapter<DictPhysicalGroup> {

    public PhysicalGroupAdapter(BaseActivity activity, List<DictPhysicalGroup> datas) {
        super(activity, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.left_single_line, parent, false);
        }
        DictPhysicalGroup group = getItem(position);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
        tvName.setText(group.getItemGroupName());
        // Worked out again for each row drawn, so entered data must be in PhysicalDataHolder
        // before the list refreshes for the highlight to show.
        boolean inputed = InputProcessor.hasInputed(group, PhysicalDataHolder.getAll());
        // Both branches set a colour, so a recycled row cannot keep the colour of the group it
        // showed before.
        tvName.setTextColor(mContext.getResources().getColor(inputed ? R.color.blue_3 : R.color.black_2));
        return convertView;
    }
}
