/*
 * Binds exam packages into rows that each show a type label styled by the item's selected flag.
 * getView inflates or reuses a row and caches its views in a ViewHolder stored in the row's tag.
 * initValue then applies either the selected look (blue bold text, visible indicator, gray
 * background) or the plain look.
 */
package com.hk1949.jkhypat.physicalexam.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.BaseListAdapter;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalExamService;

import java.util.List;

/**
 * 套餐类型adapter
 *
 */
public class PhysicalPackageTypeAdapter extends BaseListAdapter<PhysicalExamService> {

    public PhysicalPackageTypeAdapter(Context context, List<PhysicalExamService> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_physical_package_type, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        initValue(holder, position);

        return convertView;
    }

    /**
     * 初始化数据
     *
     * @param holder
     * @param position
     */
    private void initValue(ViewHolder holder, int position) {
    	PhysicalExamService physicalExamService = mDatas.get(position);
    	holder.type.setText(physicalExamService.getPhysicalTypeLabel());
    	// Both branches set the same four properties, since a recycled row may still carry the
    	// other state's styling from its previous item.
    	if(physicalExamService.isSelected()){
    		holder.type.setTextColor(mContext.getResources().getColor(R.color.blue_3));
    		holder.type.getPaint().setFakeBoldText(true);
    		holder.indicator.setVisibility(View.VISIBLE);
    		holder.rootView.setBackgroundColor(mContext.getResources().getColor(R.color.gray_1));
    	}else{
    		holder.type.setTextColor(mContext.getResources().getColor(R.color.black_2));
    		// setFakeBoldText changes the TextView's own Paint, so it has to be switched off again
    		// for unselected rows.
    		holder.type.getPaint().setFakeBoldText(false);
    		holder.indicator.setVisibility(View.INVISIBLE);
    		holder.rootView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
    	}
    }

    private class ViewHolder {
    	View rootView;
        TextView type;
        View indicator;

        public ViewHolder(View rootView) {
        	this.rootView = rootView;
        	type = (TextView) rootView.findViewById(R.id.type);
        	// Kept as a plain View because only its visibility changes.
        	indicator = rootView.findViewById(R.id.select_indicator);
        }
    }
}
