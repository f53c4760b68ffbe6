/*
 * A dialog for entering a product quantity. It opens with the soft keyboard requested visible,
 * cannot be closed with back or an outside tap, and clears its field each time it is shown. On
 * confirm it closes and passes a number of at least 1 to the listener. Every constructor goes
 * through init, which sets the layout first so that the sizing, view lookup and click wiring that
 * follow can find the window and views.
 */
package com.hk1949.jkhypat.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.hk1949.jkhypat.R;

public class ProductNumInputDialog extends Dialog {
	private EditText numEditText;
	private View sureButton;
	private View cancelButton;

	private OnProductNumChangedListener onProductNumChangedListener;

	public interface OnProductNumChangedListener {
		void onProductNumChanged(int num);
	}

	public ProductNumInputDialog(Context context) {
		super(context, R.style.dialog_warn);
		init(context);
	}

	public ProductNumInputDialog(Context context, int style) {
		super(context, style);
		init(context);
	}

	protected ProductNumInputDialog(Context context, boolean cancel,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancel, cancelListener);
		init(context);
	}

	private void init(Context context) {
		setContentView(R.layout.dialog_product_num_input);
		initProperty();
		initSize();
		initView();
		initEvent();
	}

	private void initProperty() {

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		setCancelable(false);

	}

	private void initSize() {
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
		numEditText = (EditText) findViewById(R.id.num);
		sureButton = findViewById(R.id.btn_sure);
		cancelButton = findViewById(R.id.btn_cancel);
	}

	private void initEvent() {
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		sureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is cancelled before the number is read; the text is still there,
				// because only show clears it.
				cancel();
				if (onProductNumChangedListener != null) {
					onProductNumChangedListener.onProductNumChanged(getNum());
				}
			}
		});
	}

	@Override
	public void show() {
		// The field is cleared on show rather than on close, so each showing starts empty.
		numEditText.setText("");
		super.show();
	}

	private int getNum() {
		String numStr = getNumStr();
		// Empty text counts as 0, and Math.max then raises it to 1, so both "" and "0" give 1.
		int num = TextUtils.isEmpty(numStr) ? 0 : Integer.valueOf(numStr);
		num = Math.max(num, 1);
		return num;
	}
	
	private String getNumStr() {
		String numStr = numEditText.getText().toString();
		String maxIntStr = String.valueOf(Integer.MAX_VALUE);
		// Text longer than the 10 digits of "2147483647" is capped at that value, so "99999999999"
		// becomes Integer.MAX_VALUE instead of overflowing.
		if (numStr.length() > maxIntStr.length()) {
			return maxIntStr;
		}
		// At equal length, comparing the strings orders digit strings the same way as their
		// numbers: "2147483648" sorts after the maximum and is capped, while "1999999999" passes
		// through unchanged.
		if (numStr.length() == maxIntStr.length()) {
			//比较大小；
			if (maxIntStr.compareTo(numStr) < 0) {
				return maxIntStr;
			}
		}
		return numStr;
	}

	public void setOnProductNumChangedListener(
			OnProductNumChangedListener onProductNumChangedListener) {
		this.onProductNumChangedListener = onProductNumChangedListener;
	}
}
