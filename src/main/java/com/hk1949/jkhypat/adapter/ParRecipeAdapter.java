/*
 * Lists recipe categories in recipe_child_type rows and reports a tapped category, with its
 * position, to the CallBack. Unlike the other picker adapters, it keeps no chosen index and paints
 * no highlight. The only state a tap changes is parCate, the last category picked, which starts as
 * the one passed to the constructor.
 */
package com.hk1949.jkhypat.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.bean.CategoryBean;

import java.util.ArrayList;

public class ParRecipeAdapter extends BaseAdapter {

	private ArrayList<CategoryBean> cateLists;
	LayoutInflater mLayoutInflater;

	private CallBack callBack;
	
	/**
	 * Last tapped category, handed to the callback after each tap.
	 */
	CategoryBean parCate;

	public ParRecipeAdapter(CategoryBean parCate, ArrayList<CategoryBean> cateLists, Activity mActivity) {
		this.parCate = parCate;
		this.cateLists = cateLists;
		mLayoutInflater = mActivity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return cateLists.size();
	}

	@Override
	public CategoryBean getItem(int position) {
		return cateLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.recipe_child_type, null);
			mViewHolder = new ViewHolder();
			mViewHolder.initViews(convertView);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		// Reset on every bind so a recycled row reports the position it currently shows rather
		// than the one it was built for.
		mViewHolder.layRoot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				parCate = getItem(position);
				ParRecipeAdapter.this.notifyDataSetChanged();
				
				// The category reaches the caller only when a callback has been registered.
				if(callBack != null){
					callBack.select(position, parCate);
				}
			}
		});
		// Rows are labelled by healthTypeName.
		mViewHolder.tvName.setText(getItem(position).healthTypeName);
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
		public void select(int position, CategoryBean bean);
	}
}
