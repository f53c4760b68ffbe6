package com.hk1949.jkhypat.im.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.BaseListAdapter;
import com.hk1949.jkhypat.bean.DoctorBean;
import com.hk1949.jkhypat.im.HKMessage;
import com.hk1949.jkhypat.utils.DateUtil;
import com.hk1949.jkhypat.utils.DensityUtil;
import com.hk1949.jkhypat.utils.ImageLoader;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists doctors with their latest message and unread count. Both maps are keyed by the doctor's ID
 * number and are read on every bind, so map changes appear on the next getView.
 */
public class ContactAdapter extends BaseListAdapter<DoctorBean> {

	private Map<Integer, HKMessage> lastMessagePair;
	private Map<Integer, Integer> unreadMessageNumberPair;

	public ContactAdapter(Context mContext, List<DoctorBean> mDatas,
						  Map<Integer, HKMessage> lastMessagePair,
						  Map<Integer, Integer> unreadMessageNumberPair) {
		super(mContext, mDatas);
		this.lastMessagePair = lastMessagePair;
		this.unreadMessageNumberPair = unreadMessageNumberPair;
	}

	/**
	 * The row position is the ID, so IDs do not follow a doctor when the list changes.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public DoctorBean getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.recent_chat_set_item, parent, false);
			mViewHolder = new ViewHolder(convertView);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		final DoctorBean doctor = getItem(position);

		// A missing entry means no message, and the else branch below hides the preview and time.
		HKMessage newMsg = lastMessagePair.get(doctor.getDoctorIdNo());

		Integer unreadNum = unreadMessageNumberPair.get(doctor.getDoctorIdNo());

		// Only a missing entry hides the badge; a count of 0 still shows "0". Counts above 99 are
		// capped, e.g. 150 shows "99+".
		if (unreadNum == null) {
			mViewHolder.tv_unread.setVisibility(View.GONE);
		} else {
			mViewHolder.tv_unread.setVisibility(View.VISIBLE);
			mViewHolder.tv_unread.setText(
					unreadNum > 99 ? "99+" : String.valueOf(unreadNum));
		}

		if (newMsg != null) {
			mViewHolder.tv_content.setVisibility(View.VISIBLE);
			if (newMsg.getType() == HKMessage.Type.TEXT) {
				// Text payloads are JSON and only their "data" field is shown. If parsing fails,
				// the preview is empty.
				String json = new String(newMsg.getMessage());
				String data = "";
				try {
					JSONObject jsonObject = new JSONObject(json);
					data = jsonObject.getString("data");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mViewHolder.tv_content.setText(data);
			} else if (newMsg.getType() == HKMessage.Type.IMAGE) {
				mViewHolder.tv_content.setText("[图片]");
			} else if (newMsg.getType() == HKMessage.Type.VIDEO) {
				mViewHolder.tv_content.setText("[视频通话]");
			} else if (newMsg.getType() == HKMessage.Type.VIDEO_SM) {
				mViewHolder.tv_content.setText("[小视频]");
			} else if (newMsg.getType() == HKMessage.Type.AUDIO_SM) {
				mViewHolder.tv_content.setText("[语音]");
			}

			mViewHolder.tv_time.setVisibility(View.VISIBLE);
			mViewHolder.tv_time.setText(DateUtil.getElapseTimeString(newMsg.getTime()));
		} else {
			mViewHolder.tv_content.setVisibility(View.GONE);
			mViewHolder.tv_time.setVisibility(View.GONE);
		}

		mViewHolder.getTextView(mViewHolder.tv_title).setText(doctor.getPersonName());
		// With no picture path, the avatar view is not touched.
		if (!TextUtils.isEmpty(doctor.picPath)) {
			ImageLoader.displayImage(doctor.picPath,
					mViewHolder.getImageView(mViewHolder.iv_pic),
					ImageLoader.getCommon(R.drawable.default_wode_touxiang,
							R.drawable.default_wode_touxiang,
							R.drawable.default_wode_touxiang,
							(int) DensityUtil.fromDpToPx(5)));
		}
		return convertView;
	}

	/**
	 * Title and picture are held as plain Views and cast through the getters at bind time.
	 */
	private class ViewHolder {

		public View iv_pic;
		public View tv_title;
		public TextView tv_content;
		public TextView tv_time;
		public TextView tv_unread;

		public TextView getTextView(View view) {
			return (TextView) view;
		}

		public ImageView getImageView(View view) {
			return (ImageView) view;
		}

		public ViewHolder(View convertView) {
			iv_pic = convertView.findViewById(R.id.iv_pic);
			tv_title = convertView.findViewById(R.id.tv_title);
			tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			tv_unread = (TextView) convertView.findViewById(R.id.tv_unread);
		}

	}

}
