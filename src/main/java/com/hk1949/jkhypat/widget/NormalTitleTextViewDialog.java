/*
 * A dialog with a title, an editable text field, two choice labels, a single-cancel button area
 * and an empty container for a caller's own view, sized to 80% of the screen width. The
 * constructor looks up every view before anything else, so each setter and getter relies on those
 * fields already being set. Callers get the choice labels and the text field through getters to
 * attach their own listeners. hideButtons and showSingleCancelBtn change which bottom area is
 * visible.
 */
package com.hk1949.jkhypat.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.factory.DrawableFactory;
import com.hk1949.jkhypat.utils.DensityUtil;

public class NormalTitleTextViewDialog extends Dialog {
	private View.OnClickListener dissmiss = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isShowing()) {
				dismiss();
			}
		}
	};

	private LayoutInflater mInflater;
	private TextView tv_title, tv_choice1, tv_choice2;
	private EditText et_content;

	private LinearLayout mCustomizedView;

	private View lay_buttons;
	private View lay_single_cancel;
	private View v_bottom;
	
	@Override
	public void dismiss() {
		// Only a dialog that is showing is passed to the base dismiss, so calling dismiss twice,
		// or before show, does nothing.
		if (this != null && this.isShowing()) {
			super.dismiss();
		}
	}

	public NormalTitleTextViewDialog(Context context, int theme) {
		super(context, theme);
		mInflater = LayoutInflater.from(context);
		// Inflated with a null parent, so the params given to setContentView below decide the
		// root's size.
		LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.dialog_normal_with_textview_title, null);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		et_content = (EditText) view.findViewById(R.id.et_content);
		tv_choice1 = (TextView) view.findViewById(R.id.tv_choice1);
		tv_choice2 = (TextView) view.findViewById(R.id.tv_choice2);

		lay_buttons = view.findViewById(R.id.lay_buttons);
		v_bottom = view.findViewById(R.id.v_bottom);
		lay_single_cancel = view.findViewById(R.id.lay_single_cancel);
		mCustomizedView = (LinearLayout) view.findViewById(R.id.customized_view);

		view.findViewById(R.id.btn_single_cancel)
				.setBackgroundDrawable(
						DrawableFactory.makeNoStrokeGradientDrawable(
								getContext().getResources().getColor(R.color.blue_3), 0, 0,
								DensityUtil.fromDpToPx(5.0F),
								DensityUtil.fromDpToPx(5.0F)));
		// Tapping the single cancel button goes through the overridden dismiss above, which only
		// acts while the dialog is showing.
		view.findViewById(R.id.btn_single_cancel)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

		setContentView(view, new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));

		// The window is sized after setContentView and the result is truncated: on a
		// 1080-pixel-wide screen, lp.width becomes (int)(1080 * 0.8) = 864 pixels, and the height
		// wraps the content.
		Window dialogWindow = getWindow();
		// 获取屏幕宽、高用
		WindowManager windowManager = dialogWindow.getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = (int) (dm.widthPixels * 0.8); // 宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
		dialogWindow.setAttributes(lp);

		// init colors the choice labels, so it must run after tv_choice1 and tv_choice2 are looked
		// up above.
		init();
	}

	public TextView getTextView1() {
		return tv_choice1;
	}

	public TextView getTextView2() {
		return tv_choice2;
	}
	
	public EditText getEditText() {
		return et_content;
	}

	public NormalTitleTextViewDialog(Context context) {
		this(context, R.style.dialog_warn);
	}
	
	private void init() {
		// Both labels get the same color state list, built from the #49D0D8 color and white; which
		// state gets which color is decided by DrawableFactory.
		tv_choice1.setTextColor(DrawableFactory.makeColorStateList(Color.parseColor("#49D0D8"), Color.WHITE));
		tv_choice2.setTextColor(DrawableFactory.makeColorStateList(Color.parseColor("#49D0D8"), Color.WHITE));
		
	}
	
	
	public void setContent(String text) {
		et_content.setText(text);
	}
	
	public void setHintContent(String text) {
		et_content.setHint(text);
	}
	
	public void setTitle(String title) {
		tv_title.setText(title);
	}
	
	/**
	 * Keeps the container's existing layout params from the inflated layout and changes only the
	 * height, which is given in pixels.
	 */
	public void setCustomizedViewHeight(int height) {		
		ViewGroup.LayoutParams param = mCustomizedView.getLayoutParams();		
		param.height = height;
		mCustomizedView.setLayoutParams(param);
	}

	
	/**
	 * Each call appends another child and makes the container visible; earlier children are not
	 * removed, so calling this twice shows both views.
	 */
	public void setCustomizedView(View customizedView) {
		mCustomizedView.setVisibility(View.VISIBLE);
		mCustomizedView.addView(customizedView);
	}
	
	public View getCustomizedView() {
		return mCustomizedView;
	}
	
	/**
	 * Hides the two-choice row and shows v_bottom instead, with a white background built from the
	 * same two 5dp values used for the cancel button.
	 */
	public void hideButtons() {
		lay_buttons.setVisibility(View.GONE);
		v_bottom.setVisibility(View.VISIBLE);
		v_bottom.setBackgroundDrawable(
				DrawableFactory.makeNoStrokeGradientDrawable(
						Color.WHITE, 0, 0,
						DensityUtil.fromDpToPx(5.0F),
						DensityUtil.fromDpToPx(5.0F)));
	}
	
	/**
	 * Leaves lay_buttons as it is; hideButtons makes v_bottom visible again, so the order of these
	 * two calls decides whether v_bottom ends up shown.
	 */
	public void showSingleCancelBtn() {
		lay_single_cancel.setVisibility(View.VISIBLE);
		v_bottom.setVisibility(View.GONE);
	}
	
	
}
