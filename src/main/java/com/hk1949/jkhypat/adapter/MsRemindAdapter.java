/*
 * Binds measurement alarms to list rows. Each row shows the alarm time, plus the reminder text and
 * weekday cycle that MeasureRemindDBManager looks up by the alarm's measure id. The toggle writes
 * the enable flag back through the same manager at once, so the stored alarm follows the switch
 * with no separate save. A long press tints the row and opens a confirmation dialog. Only the
 * confirm button hands the alarm to the OnDeleteListener, so setDeleteListener must be called
 * before rows can be deleted, and removing the alarm from the list is left to that listener.
 */
package com.hk1949.jkhypat.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.bean.MeasureAlarmBean;
import com.hk1949.jkhypat.bean.MeasureRemindBean;
import com.hk1949.jkhypat.db.MeasureRemindDBManager;
import com.hk1949.jkhypat.factory.DialogFactory;
import com.hk1949.jkhypat.factory.DrawableFactory;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.widget.NormalDialog;

import java.util.ArrayList;

public class MsRemindAdapter extends BaseAdapter {
	private Context context;

	/**
	 * Weekday labels from R.array.weekdays, indexed by the stored 1-based weekday number minus
	 * one.
	 */
	String[] weekValueArray;

	/**
	 * Backing list, kept as passed in; changes to it show only after notifyDataSetChanged.
	 */
	ArrayList<MeasureAlarmBean> mAlarmArray;

	private LayoutInflater mInflater;

	private OnDeleteListener mOnDeleteListener;

	public MsRemindAdapter(Context context,
			ArrayList<MeasureAlarmBean> mAlarmArray) {
		this.context = context;

		weekValueArray = context.getResources().getStringArray(
				R.array.weekdays);

		this.mAlarmArray = mAlarmArray;

		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mAlarmArray.size();
	}

	@Override
	public MeasureAlarmBean getItem(int position) {
		return mAlarmArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder mViewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.inflate_measure_remind_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.initView(convertView);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		final MeasureAlarmBean bean = getItem(position);
		// The reminder is looked up again on every bind, and the result is used directly, so each
		// alarm's measure id needs a matching reminder.
		final MeasureRemindBean rBean = MeasureRemindDBManager.getInstance()
				.queryRemindId(bean.getAlarmMeasureId());
		mViewHolder.tvTime.setText(bean.getAlarmTimeStr());
		Logger.e("getAlarmTimeStr "+bean.getAlarmTimeStr());
		mViewHolder.tvContent.setText(rBean.getRemindText());
		// remind cycle is stored as "|"-separated 1-based weekday indexes
		String[] weekArray = rBean.getRemindCycle().split("\\|");
		// Cleared first because append adds to whatever a recycled row last showed. Example: cycle
		// "1|3|5" appends weekValueArray[0], [2] and [4], each followed by a space.
		mViewHolder.tvWeekDay.setText("");
		for (String weekValue : weekArray) {
			mViewHolder.tvWeekDay.append(weekValueArray[Integer
					.parseInt(weekValue) - 1] + " ");
		}
		// The listener is removed before the checked state is set. Otherwise setChecked on a
		// recycled row would fire the previous row's listener and write this row's state into that
		// other alarm.
		mViewHolder.tbState.setOnCheckedChangeListener(null);
		if (bean.getAlarmEnable() == 1) {
			mViewHolder.tbState.setChecked(true);
		} else {
			mViewHolder.tbState.setChecked(false);
		}
		mViewHolder.tbState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Enabled is stored as 1 and disabled as 0, matching the check used when binding.
				bean.setAlarmEnable(isChecked?1:0);
				MeasureRemindDBManager.getInstance().updateMeasureAlarmEnable(bean);
			}
		});
		// Captured so the dialog callbacks repaint the row this long press came from.
		final View layoutView = mViewHolder.layoutRoot;
		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Grey marks the row being acted on while the confirmation dialog is open.
				layoutView.setBackgroundDrawable(DrawableFactory.makeReserveBackground(Color.GRAY, Color.parseColor("#FFA9A9A9")));
				final NormalDialog dialog = DialogFactory
						.showNormalDialog(context, "确认删除该条记录！");
				dialog.setTitle("提示");
				dialog.setChoiceTwoListener("确定", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Dismissing also triggers the dismiss listener below, which restores the
						// row background.
						dialog.dismiss();
						mOnDeleteListener.delete(bean);
					}
				});
				dialog.setChoiceOneButton("取消", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						layoutView.setBackgroundDrawable(DrawableFactory.makeReserveBackground(
								R.color.gray_2, Color.parseColor("#FFFFFF")));
						dialog.dismiss();
					}
				});
				// Runs whichever button closes the dialog, so the row returns to white after both
				// confirm and cancel.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						layoutView.setBackgroundDrawable(DrawableFactory.makeReserveBackground(Color.WHITE, Color.parseColor("#FFFFFF")));
					}
				});
				// Returning false reports the long press as not consumed.
				return false;
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private TextView tvTime, tvWeekDay, tvContent;
		private ToggleButton tbState;
		private View layoutRoot;

		private void initView(View v) {
			tvTime = (TextView) v.findViewById(R.id.tv_time);
			tvWeekDay = (TextView) v.findViewById(R.id.tv_weekday);
			tvContent = (TextView) v.findViewById(R.id.tv_content);
			tbState = (ToggleButton) v.findViewById(R.id.show_state);
			layoutRoot = v.findViewById(R.id.layout_root);
		}
	}

	public void setDeleteListener(OnDeleteListener listener) {
		mOnDeleteListener = listener;
	}

	public interface OnDeleteListener {
		public void delete(MeasureAlarmBean bean);
	}

}
