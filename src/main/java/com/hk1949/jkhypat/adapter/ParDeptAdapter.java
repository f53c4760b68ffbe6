/*
 * Lists departments for a single-choice picker, painting the chosen row white and the rest a light
 * tint. The constructor looks for the list entry whose deptCode equals the passed-in department
 * and takes its index as the initial choice. A tap records the new index and department, asks the
 * list to redraw so the highlight moves, and then hands both to the CallBack, if one is
 * registered.
 */
package com.hk1949.jkhypat.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.bean.Department;

import java.util.ArrayList;

public class ParDeptAdapter extends BaseAdapter {

	private ArrayList<Department> mDatas;
	LayoutInflater mLayoutInflater;

	private CallBack callBack;
	
	/**
	 * Department most recently chosen; starts as the constructor argument and changes on each tap.
	 */
	Department parDept;

	/**
	 * Highlighted index. If no deptCode matches it stays 0, so the first row is highlighted;
	 * duplicate codes resolve to the first match.
	 */
	int choice = 0;

	public ParDeptAdapter(Department parDept, ArrayList<Department> datas, Activity mActivity) {
		mDatas = datas;
		this.parDept = parDept;
		mLayoutInflater = mActivity.getLayoutInflater();
		for(int i = 0; i < mDatas.size(); i++){
			Department b = mDatas.get(i);
			if(b.deptCode.equals(parDept.deptCode)){
				choice = i;
				break;
			}
		}
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Department getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.par_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.initViews(convertView);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Set in both cases, since a recycled row would otherwise keep a stale highlight.
		if(position == choice){
			mViewHolder.layRoot.setBackgroundColor(Color.WHITE);
		}else{
			mViewHolder.layRoot.setBackgroundColor(Color.parseColor("#F4FEFF"));
		}

		// A new listener on each bind captures the position this row shows now, not the one it was
		// first inflated for.
		mViewHolder.layRoot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				choice = position;
				parDept = getItem(position);
				ParDeptAdapter.this.notifyDataSetChanged();
				
				// The selection and highlight change even when no callback is set.
				if(callBack != null){
					callBack.select(position, parDept);
				}
			}
		});
		mViewHolder.tvName.setText(getItem(position).deptName);
		return convertView;
	}

	private class ViewHolder {
		public View layRoot;
		public TextView tvName;
		public View vRightBorder;

		public void initViews(View rootView) {
			layRoot = rootView.findViewById(R.id.lay_itemroot);
			tvName = (TextView) rootView.findViewById(R.id.tv_name);
			vRightBorder = rootView.findViewById(R.id.v_right_border);
		}
	}

	public void setCallBack(CallBack cb){
		this.callBack = cb;
	}
	
	public static interface CallBack{
		public void select(int position, Department bean);
	}
}
