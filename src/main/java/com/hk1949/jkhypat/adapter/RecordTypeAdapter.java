/*
 * Lists report types by typeName in body_item rows and hands a tapped type, with its position, to
 * the CallBack. It keeps no selection state: a tap only asks the list to redraw and then reports
 * the item, leaving the caller to act on it. The list passed to the constructor replaces the empty
 * default and is held as given.
 */
package com.hk1949.jkhypat.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.physicalexam.data.model.ReportType;

import java.util.ArrayList;
import java.util.List;

public class RecordTypeAdapter extends BaseAdapter {

	/**
	 * The empty default is replaced in the constructor.
	 */
	private List<ReportType> typeLists = new ArrayList<ReportType>();
	LayoutInflater mLayoutInflater;

	private CallBack callBack;

	public RecordTypeAdapter(List<ReportType> typeLists, Activity mActivity) {
		this.typeLists = typeLists;
		mLayoutInflater = mActivity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return typeLists.size();
	}

	@Override
	public ReportType getItem(int position) {
		return typeLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, so they shift if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.body_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.initViews(convertView);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		// Set on every bind so a recycled row reports the position it shows now.
		mViewHolder.layRoot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RecordTypeAdapter.this.notifyDataSetChanged();

				// With no callback registered, a tap does nothing beyond the redraw.
				if (callBack != null) {
					callBack.select(position, getItem(position));
				}
			}
		});
		mViewHolder.tvName.setText(getItem(position).typeName);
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

	public void setCallBack(CallBack cb) {
		this.callBack = cb;
	}

	public static interface CallBack {
		public void select(int position, ReportType bean);
	}
}
