/*
 * A dialog with one wheel column for picking an item from a list, sized to 80% of the screen
 * width. Construction looks up the views, sets up the adapter, wires the clicks and resizes the
 * window, in that order. Each item's label comes from the optional Displayer by index, or else
 * from the base adapter. Confirming closes the dialog and reports the wheel's current index to the
 * OnPickListener, and the caller maps that index back to its own list.
 */
package com.hk1949.jkhypat.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.fentero.datepicker.wheelview.WheelView;
import com.fentero.datepicker.wheelview.adapter.ArrayWheelAdapter;
import com.hk1949.jkhypat.R;

import java.util.List;

public class OneColumnPickDialog<T> extends Dialog {
	private Context mContext;
	private List<T> mDatas;

	private WheelView mWvDatas;
	private Button mBtnSure;
	private Button mBtnCancel;

	private ArrayWheelAdapter mAdapter;

	private OnPickListener mOnPickListener;

	private Displayer mDisplayer;

	public interface OnPickListener {
		void onPick(int which);
	}

	public interface Displayer {
		CharSequence display(int which);
	}

	private class ObjectArrayWheelAdapter extends ArrayWheelAdapter {
		public ObjectArrayWheelAdapter(Context context, Object[] items) {
			super(context, items);
		}

		@Override
		public CharSequence getItemText(int index) {
			// mDisplayer is read on every call rather than captured, so a Displayer set after the
			// adapter is created is still used.
			return mDisplayer != null ? mDisplayer.display(index) : super
					.getItemText(index);
		}
	}

	public OneColumnPickDialog(Context context) {
		// With no data, no adapter is set until setData is called.
		this(context, null);
	}

	public OneColumnPickDialog(Context context, List<T> datas) {
		this(context, R.style.dialog_warn, datas);
	}

	public OneColumnPickDialog(Context context, int themeResId, List<T> datas) {
		super(context, themeResId);
		mContext = context;
		mDatas = datas;
		setContentView(R.layout.dialog_one_column_pick);
		init();
	}

	private void init() {
		initView();
		initValue();
		initEvent();
		resizeWindow();
	}

	private void resizeWindow() {
		Window dialogWindow = getWindow();
		// 获取屏幕宽、高用
		WindowManager windowManager = dialogWindow.getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = (int) (dm.widthPixels * 0.8); // 宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
		dialogWindow.setAttributes(lp);
	}

	private void initView() {
		mWvDatas = (WheelView) findViewById(R.id.wv_data);
		mBtnSure = (Button) findViewById(R.id.btn_sure);
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
		mWvDatas.setDrawShadows(false);
	}

	private void initValue() {
		// A null list leaves the wheel with no adapter.
		if (mDatas != null) {
			mAdapter = new ObjectArrayWheelAdapter(mContext, mDatas.toArray());
			mWvDatas.setViewAdapter(mAdapter);
		}
	}

	private void initEvent() {
		mBtnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is cancelled first, but the wheel's current item is still read
				// afterwards for the listener.
				cancel();
				if (mOnPickListener != null) {
					mOnPickListener.onPick(mWvDatas.getCurrentItem());
				}
			}
		});
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}

	/**
	 * A null list is ignored and the old data is kept; otherwise a new adapter replaces the old
	 * one and the window is resized again.
	 */
	public void setData(List<T> datas) {
		if (datas != null) {
			mDatas = datas;
			mAdapter = new ObjectArrayWheelAdapter(mContext, mDatas.toArray());
			mWvDatas.setViewAdapter(mAdapter);
			resizeWindow();
		}
	}

	public void setOnPickListener(OnPickListener onPickListener) {
		mOnPickListener = onPickListener;
	}

	public void setDisplayer(Displayer displayer) {
		mDisplayer = displayer;
	}

	/**
	 * Replaces the cancel handler set in initEvent, so the dialog no longer closes on cancel
	 * unless the new listener closes it.
	 */
	public void setCancelBtnListener(View.OnClickListener listener) {
		mBtnCancel.setOnClickListener(listener);
	}

}
