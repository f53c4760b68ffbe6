/*
 * Renders each SortType as a single text row from the left_single_line layout, showing its label
 * and styling it by its checked state. Rows are recycled through a ViewHolder kept in the row's
 * tag, so the layout is inflated and the text view looked up only when a row is first created.
 */
package com.hk1949.jkhypat.physicalexam.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.BaseListAdapter;
import com.hk1949.jkhypat.physicalexam.data.model.SortType;

import java.util.List;

/**
 * 排序方式
 * 
 */
public class SortTypeAdapter extends BaseListAdapter<SortType> {

	public SortTypeAdapter(Context context, List<SortType> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.left_single_line, parent, false);
			mViewHolder = new ViewHolder(convertView);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		mViewHolder.tvName.setText(mDatas.get(position).getLabel());
		/* 如果当前项被选择 */
		if (mDatas.get(position).isCheck()) {
			// Both branches set the colour and the bold flag because a recycled row keeps the
			// style of the item it showed before. Without the else branch, unchecked items could
			// appear blue and bold.
			mViewHolder.tvName.setTextColor(mContext.getResources().getColor(
					R.color.blue_3));
			mViewHolder.tvName.getPaint().setFakeBoldText(true);
		} else {
			mViewHolder.tvName.setTextColor(mContext.getResources().getColor(
					R.color.black_text));
			mViewHolder.tvName.getPaint().setFakeBoldText(false);
		}
		return convertView;
	}

	/**
	 * Holds the row's label view so that binding a row does not call findViewById each time.
	 */
	private class ViewHolder {
		public TextView tvName;

		public ViewHolder(View rootView) {
			tvName = (TextView) rootView.findViewById(R.id.tv_name);
		}
	}

}
