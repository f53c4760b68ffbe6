/*
 * Binds a list of ChatPerson doctors to the rows of a list view, one row per entry. getView reuses
 * a recycled row when one is given; otherwise it inflates the row layout and caches its child
 * views in a ViewHolder stored as the row's tag. initValue then fills those views from the entry
 * at that position.
 */
package com.hk1949.jkhypat.im.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.BaseListAdapter;
import com.hk1949.jkhypat.im.data.model.ChatPerson;
import com.hk1949.jkhypat.utils.ImageLoader;

import java.util.List;

public class GroupChatItemAdapter extends BaseListAdapter<ChatPerson> {


	/**
	 * The list is passed raw and typed through the base class, which supplies the mContext and
	 * mDatas fields used below.
	 */
	public GroupChatItemAdapter(Context mContext, List mDatas) {
		super(mContext, mDatas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means no recycled row is available; the tag lookup in the other
		// branch depends on setTag having run when that row was first made.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adpter_group_chat_item, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		initValue(viewHolder, position);
		return convertView;
	}

	private void initValue(ViewHolder viewHolder, int position) {
		ChatPerson doctor = mDatas.get(position);
		// The avatar is shown as a circle, and the drawable is passed to the loader as its default
		// image.
		ImageLoader.displayImage(doctor.getAvatar(), viewHolder.ivIcon, ImageLoader.getCircle(R.drawable.default_faxian_pingjia));
		viewHolder.tvDoctorName.setText(doctor.getNickname());
		viewHolder.tvTechnical.setText(doctor.getTechinalName());
		viewHolder.tvHospitalName.setText(doctor.getHospitalBasicInfo().getHospitalName());
		viewHolder.tvDep.setText(doctor.getDeptName());
		viewHolder.tvIntroduce.setText(doctor.getDescribe());
	}

	private class ViewHolder {
		private ImageView ivIcon;
		private TextView tvDoctorName, tvTechnical,tvHospitalName, tvDep, tvIntroduce;

		public ViewHolder(View view) {
			ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
			tvDoctorName = (TextView) view.findViewById(R.id.tv_doctorname);
			tvTechnical = (TextView) view.findViewById(R.id.tv_technical);
			tvHospitalName = (TextView) view.findViewById(R.id.tv_hospital_name);
			tvDep = (TextView) view.findViewById(R.id.tv_dep);
			tvIntroduce = (TextView) view.findViewById(R.id.tv_introduce);
		}
	}
}
