/*
 * Shows a full-width popup holding three cyclic wheels and cancel and confirm buttons. All three
 * wheels draw from one TimesWheelAdapter built over minValue to maxValue. The constructor stores
 * its arguments, then initWindow inflates the layout and finds the views, and initWheel sets up
 * the wheels and the window. The buttons are forwarded to a Callback set through setCallBack, and
 * the caller reads the wheel positions back through getNumber or getTimeItemArray.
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
import com.fentero.datepicker.wheelview.adapter.TimesWheelAdapter;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.utils.Logger;

public class RemindTimesPickerPopWindow extends PopupWindow implements View.OnClickListener {
	private LayoutInflater mInflater;
	private View remindTimeView;
	Button btnCancel;
	Button btnConfirm;
	boolean isChooseEndTime;
	boolean dayMode;
	Callback mCallback;
	int number;
	private WheelView time_1;
	private WheelView time_2;
	private WheelView time_3;
	private Context context;
	private int minValue;
	private int maxValue;

	public static class NumberPickBean implements Cloneable {
		public int number;

	}

	/**
	 * All three wheels share this listener, and both handlers are empty, so scrolling changes
	 * nothing until a caller reads the positions.
	 */
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {

		}

		@Override
		public void onScrollingFinished(WheelView wheel) {

		}
	};

	public RemindTimesPickerPopWindow(Context context, int number, int minValue, int maxValue) {
		super();
		// context must be stored before initWindow, which inflates the layout through it.
		this.context = context;
		this.number = number;
		this.minValue = minValue;
		this.maxValue= maxValue;
		initWindow(minValue, maxValue);

	}

	private void initWindow(int minValue, int maxValue) {
		mInflater = LayoutInflater.from(context);
		remindTimeView = mInflater.inflate(R.layout.wheel_remind_times_picker, null);
		this.time_1 = (WheelView) remindTimeView.findViewById(R.id.time_1);
		this.time_2 = (WheelView) remindTimeView.findViewById(R.id.time_2);
		this.time_3 = (WheelView) remindTimeView.findViewById(R.id.time_3);
		btnCancel = (Button) remindTimeView.findViewById(R.id.btn_cancel);
		btnConfirm = (Button) remindTimeView.findViewById(R.id.btn_confirm);
		initWheel(minValue, maxValue);
	}

	private void initWheel(int minValue, int maxValue) {
		// One adapter instance backs all three wheels, so they all show the same item list.
		TimesWheelAdapter numericWheelAdapter = new TimesWheelAdapter(context, minValue, maxValue, 600000, "%02d");
		numericWheelAdapter.setLabel("");
		time_1.setViewAdapter(numericWheelAdapter);
		time_1.setCyclic(true);
		time_1.setVisibleItems(5);
		time_1.addScrollingListener(scrollListener);
		time_1.setCurrentItem(4);//设置默认显示的值

		time_2.setViewAdapter(numericWheelAdapter);
		time_2.setCyclic(true);
		time_2.setVisibleItems(5);
		time_2.addScrollingListener(scrollListener);
		time_2.setCurrentItem(40);//设置默认显示的值

		time_3.setViewAdapter(numericWheelAdapter);
		time_3.setCyclic(true);
		time_3.setVisibleItems(5);
		time_3.addScrollingListener(scrollListener);
		time_3.setCurrentItem(82);//设置默认显示的值

		this.setContentView(remindTimeView);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		ColorDrawable dw = new ColorDrawable(0xffffffff);
		this.setBackgroundDrawable(dw);
		this.setFocusable(true);
		btnCancel.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);

	}

	public NumberPickBean getNumber() {
		NumberPickBean bean = new NumberPickBean();
		// Only the first wheel is read, and its index is offset by minValue: with minValue 1 and
		// the first wheel on index 4, number is 5.
		bean.number = time_1.getCurrentItem() + minValue;
		Logger.e("rose", "-getNumber()-bean.number--" + bean.number + " minValue =" + minValue);
		return bean;
	}

	public int[] getTimeItemArray(){
		// Returns the raw item indices in wheel order, without the minValue offset that getNumber
		// applies.
		return new int[]{time_1.getCurrentItem(),time_2.getCurrentItem(),time_3.getCurrentItem()};
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_confirm:
			// With a callback set, the popup stays open and the callback has to dismiss it;
			// without one, either button just closes the popup.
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

	public interface Callback {
		public void yes();

		public void cancel();

	}

}
