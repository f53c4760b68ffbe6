/*
 * Lists medicine classes for a single-choice picker. The chosen row is white and every other row
 * carries a light tint. The starting choice is the first entry whose classCode equals the
 * passed-in class. A tap stores the new index and class, triggers a redraw that moves the
 * highlight, and forwards the position and class to the CallBack when one exists.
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
import com.hk1949.jkhypat.bean.MedicineBean;

import java.util.ArrayList;

public class ParMedicAdapter extends BaseAdapter {

	private ArrayList<MedicineBean> mDatas;
	LayoutInflater mLayoutInflater;

	private CallBack callBack;
	
	/**
	 * Class chosen last, starting with the one given to the constructor.
	 */
	MedicineBean parMedic;

	/**
	 * Row index to highlight; left at 0 when nothing matches classCode, and the earliest match is
	 * taken when codes repeat.
	 */
	int choice = 0;

	public ParMedicAdapter(MedicineBean parMedic, ArrayList<MedicineBean> datas, Activity mActivity) {
		mDatas = datas;
		this.parMedic = parMedic;
		mLayoutInflater = mActivity.getLayoutInflater();
		for(int i = 0; i < mDatas.size(); i++){
			MedicineBean m = mDatas.get(i);
			if(m.classCode.equals(parMedic.classCode)){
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
	public MedicineBean getItem(int position) {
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
		
		// Recycled rows carry their old colour, so each bind sets it explicitly.
		if(position == choice){
			mViewHolder.layRoot.setBackgroundColor(Color.WHITE);
		}else{
			mViewHolder.layRoot.setBackgroundColor(Color.parseColor("#F4FEFF"));
		}

		mViewHolder.layRoot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Index and item are updated together so the highlight and the callback argument
				// agree.
				choice = position;
				parMedic = getItem(position);
				ParMedicAdapter.this.notifyDataSetChanged();
				
				if(callBack != null){
					callBack.select(position, parMedic);
				}
			}
		});
		// The displayed label is className; classCode is only used for the initial match.
		mViewHolder.tvName.setText(getItem(position).className);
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
		public void select(int position, MedicineBean bean);
	}
}
