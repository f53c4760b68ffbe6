/*
 * Shows a full-width popup with an hour wheel and a minute wheel, plus cancel and yes buttons.
 * Both wheels are cyclic and show seven items. A constructor stores the starting hour and minute,
 * initWindow inflates the layout and finds the views, and initWheel builds the adapters and places
 * the wheels at those values. getCurrentTime reads the wheel positions back into a TimePickBean,
 * and the buttons are forwarded to a Callback set through setCallBack.
 */
package com.hk1949.jkhypat.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.fentero.datepicker.wheelview.OnWheelScrollListener;
import com.fentero.datepicker.wheelview.WheelView;
import com.fentero.datepicker.wheelview.adapter.NumericWheelAdapter;
import com.hk1949.jkhypat.R;

import java.util.Calendar;
import java.util.Date;

public class SingleTimePickerPopWindow extends PopupWindow implements
		View.OnClickListener {
	private LayoutInflater mInflater;
	private View dateView;
	Button btn_cancel;
	Button btn_yes;
	boolean isChooseEndTime;
	boolean dayMode;
	Callback mCallback;
	int startHour;
	int startMin;
	int endHour;
	int endMin;

	private WheelView hourView1;

	private WheelView minView1;

	private Context context;
	private Date date;
	private String startTime;
	private int curYear;
	private int curMonth;
	/**
	 * Holds an hour and a minute, as filled in by getCurrentTime.
	 */
	public static class TimePickBean implements Cloneable {
		public int startHour;
		public int startMin;

		public String toString() {
			// Pads each value below 10 with a leading zero: hour 7 and minute 5 give "07:05".
			return (startHour < 10 ? "0" + startHour : startHour) + ":"
					+ (startMin < 10 ? "0" + startMin : startMin);
		}

		public TimePickBean clone() {
			Object o = null;
			try {
				// Because the class implements Cloneable, Object.clone copies both int fields and
				// the catch is not reached.
				o = super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			return (TimePickBean) o;
		}
	}

	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {

		}

		@Override
		public void onScrollingFinished(WheelView wheel) {

		}
	};

	/**
	 * With this constructor startHour and startMin stay 0, so both wheels start at item 0.
	 */
	public SingleTimePickerPopWindow(Context context) {
		super();

		this.context = context;
		initWindow();

	}

	public SingleTimePickerPopWindow(Context context, int startHour, int startMin) {
		super();
		this.context = context;
		this.startHour = startHour;
		this.startMin = startMin;
		initWindow();
	}

	public SingleTimePickerPopWindow(Context context, int startHour, int startMin, int endHour, int endMin) {
		super();
		this.context = context;
		this.startHour = startHour;
		this.startMin = startMin;
		this.endHour = endHour;
		this.endMin = endMin;
		initWindow();
	}

	private void initWindow() {
		mInflater = LayoutInflater.from(context);
		dateView = mInflater.inflate(R.layout.wheel_single_time1_picker, null);
		this.minView1 = (WheelView) dateView.findViewById(R.id.minView1);
		this.hourView1 = (WheelView) dateView.findViewById(R.id.hourView1);
		btn_cancel = (Button) dateView.findViewById(R.id.btn_cancel);
		btn_yes = (Button) dateView.findViewById(R.id.btn_yes);
		initWheel();
	}

	private void initWheel() {
		// curYear and curMonth are taken from the current date when the wheels are built.
		Calendar calendar = Calendar.getInstance();
		curYear = calendar.get(Calendar.YEAR);
		curMonth = calendar.get(Calendar.MONTH) + 1;// 通过Calendar算出的月数要+1

		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(
				context, 0, 23, 1, "%02d");
		numericWheelAdapter1.setLabel("时");
		hourView1.setViewAdapter(numericWheelAdapter1);
		hourView1.setCyclic(true);
		hourView1.setVisibleItems(7);
		hourView1.addScrollingListener(scrollListener);

		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(
				context, 0, 59, 15, "%02d");
		numericWheelAdapter2.setLabel("分");
		minView1.setViewAdapter(numericWheelAdapter2);
		minView1.setCyclic(true);
		minView1.setVisibleItems(7);
		minView1.addScrollingListener(scrollListener);
		// The start values are passed as item indices, so they pick positions on the wheels and
		// are not matched against the adapters' labels.
		hourView1.setCurrentItem(startHour);
		minView1.setCurrentItem(startMin);
		this.setContentView(dateView);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		ColorDrawable dw = new ColorDrawable(0xffffffff);
		this.setBackgroundDrawable(dw);
		this.setFocusable(true);
		btn_cancel.setOnClickListener(this);
		btn_yes.setOnClickListener(this);

	}

	public TimePickBean getCurrentTime() {
		TimePickBean bean = new TimePickBean();
		// Stores the wheels' current item indices unchanged; no conversion is applied.
		bean.startHour = hourView1.getCurrentItem();
		bean.startMin = minView1.getCurrentItem();

		return bean;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_yes:
			// With a callback set, the popup stays open until the callback dismisses it; without
			// one, either button only closes it.
			if (mCallback != null) {
				mCallback.yes();
			} else {
				dismiss();
			}
			break;
		case R.id.btn_cancel:

			if (mCallback != null) {
				mCallback.cancel();
			} else {
				dismiss();
			
			}
			break;
		default:
			break;
		}

	}
	
	public void setCallBack(Callback callback) {
		this.mCallback = callback;
	}

	/**
	 * Neither method gets a time value; implementations read it through getCurrentTime.
	 */
	public interface Callback {
		public void yes();

		public void cancel();

	}

}
