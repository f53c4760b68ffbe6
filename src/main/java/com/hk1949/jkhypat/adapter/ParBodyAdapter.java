/*
 * Lists body parts for a single-choice picker, painting the chosen row white and the others a
 * light tint. The constructor finds the starting choice by matching partCode against the passed-in
 * part. A tap moves the choice and asks the list to redraw so only one row keeps the highlight. It
 * then reports the position and part to the CallBack, if one is set.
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
import com.hk1949.jkhypat.bean.BodyBean;

import java.util.ArrayList;

public class ParBodyAdapter extends BaseAdapter {

	private ArrayList<BodyBean> mDatas;
	LayoutInflater mLayoutInflater;

	private CallBack callBack;
	
	/**
	 * Currently chosen part, replaced on each tap and passed to the callback.
	 */
	BodyBean parBody;

	/**
	 * Index of the highlighted row. It stays 0 when no item's partCode matches, and when codes
	 * repeat the first match wins.
	 */
	int choice = 0;

	public ParBodyAdapter(BodyBean parBody, ArrayList<BodyBean> datas, Activity mActivity) {
		mDatas = datas;
		this.parBody = parBody;
		mLayoutInflater = mActivity.getLayoutInflater();
		for(int i = 0; i < mDatas.size(); i++){
			BodyBean b = mDatas.get(i);
			if(b.partCode.equals(parBody.partCode)){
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
	public BodyBean getItem(int position) {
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
		
		// Both branches set a colour because recycled rows keep the previous row's background.
		if(position == choice){
			mViewHolder.layRoot.setBackgroundColor(Color.WHITE);
		}else{
			mViewHolder.layRoot.setBackgroundColor(Color.parseColor("#F4FEFF"));
		}

		mViewHolder.layRoot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The choice is updated before the redraw so every visible row is compared against
				// the new index.
				choice = position;
				parBody = getItem(position);
				ParBodyAdapter.this.notifyDataSetChanged();
				
				if(callBack != null){
					callBack.select(position, parBody);
				}
			}
		});
		// Name comes from partName, while matching in the constructor uses partCode.
		mViewHolder.tvName.setText(getItem(position).partName);
		return convertView;
	}

	private class ViewHolder {
		public View layRoot;
		public TextView tvName;

		public void initViews(View rootView) {
			layRoot = rootView.findViewById(R.id.lay_itemroot);
			tvName = (TextView) rootView.findViewById(R.id.tv_name);
		}
	}

	public void setCallBack(CallBack cb){
		this.callBack = cb;
	}
	
	public static interface CallBack{
		public void select(int position, BodyBean bean);
	}
}
