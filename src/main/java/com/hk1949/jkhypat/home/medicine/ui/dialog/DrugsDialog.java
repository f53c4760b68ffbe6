/*
 * Builds a dialog for entering a drug dose. The constructor inflates dialog_drugs, binds the
 * title, content, unit, a numeric stepper and two buttons, and sizes the window to 80% of the
 * screen width. Both buttons start out just closing the dialog. The setChoice methods let callers
 * replace that with their own listeners and labels, and getDrugNum reads the stepper so a caller
 * can collect the dose before dismissing. An empty title hides the title view and pads the content
 * text instead.
 */
package com.hk1949.jkhypat.home.medicine.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.widget.DoubleAddSubEditText;

public class DrugsDialog extends Dialog {

	private TextView tx_content;
	
	private TextView tx_title;
	
	private TextView tx_unit;
	/**
	 * Dose stepper; the constructor gives it 0.5 as minimum and Integer.MAX_VALUE as maximum.
	 */
	private DoubleAddSubEditText drug_num;
	
	private TextView btn_choice1;
	private TextView btn_choice2;

	private LayoutInflater mInflater;

	/**
	 * Pixel sizes of 15dp and 25dp, computed once from the screen density and used only when the
	 * title is hidden.
	 */
	private int dp15;
	private int dp25;
	
	Context context;
	
	public TextView getContentTextView() {
		return tx_content;
	}
	
    @Override  
    public void dismiss()  
    {  
        // Forwards to Dialog.dismiss only while showing, so a second dismiss call (default close
        // listener plus a caller's own call) does nothing.
        if (this != null  
                && this.isShowing())  
        {  
            super.dismiss();  
        }  
    }  

	public TextView getBtn_choice1() {
		return btn_choice1;
	}

	public TextView getBtn_choice2() {
		return btn_choice2;
	}

	public DrugsDialog(Context context) {
		this(context, R.style.dialog_warn);
	}

	public DrugsDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		dp15 = dip2px(context, 15);
		dp25 = dip2px(context, 25);
		mInflater = LayoutInflater.from(context);

		LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.dialog_drugs,
				null);

		tx_title = (TextView) view.findViewById(R.id.tx_title);
		
		tx_content = (TextView) view.findViewById(R.id.tx_content);
		
		tx_unit = (TextView) view.findViewById(R.id.tx_unit);
		
		drug_num = (DoubleAddSubEditText) view.findViewById(R.id.drug_num);
		drug_num.setMax(Integer.MAX_VALUE);
		drug_num.setMin(0.5);
		
		btn_choice1 = (TextView) view.findViewById(R.id.btn_choice1);
		btn_choice2 = (TextView) view.findViewById(R.id.btn_choice2);

		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the window width is then overridden to 80%
		// of the screen, e.g. 864 px on a 1080 px wide display.
		setContentView(view, new WindowManager.LayoutParams(-1, -2));

		WindowManager windowManager = getWindow().getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = (int) (dm.widthPixels * 0.8);
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(p);

		// Must run after the buttons are found, since it attaches the default close listener to
		// them.
		init();
	}

	private android.view.View.OnClickListener dissmiss = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if (isShowing()) {
				dismiss();
			}
		}
	};

	private void init() {
		btn_choice1.setOnClickListener(dissmiss);
		btn_choice2.setOnClickListener(dissmiss);
	}
	
	public double getDrugNum(){
		return  drug_num.getValue();
		
	}
	
	public void setTextViewUnit(String unit){
		tx_unit.setText(unit);
	}

	public void setTextViewTitle(int content) {
		tx_title.setText(content);
	}

	public void setTextViewTitle(String content) {
		// A null or empty title hides the title row and gives the content 15dp side and 25dp top
		// and bottom padding so it stands alone.
		if (StringUtil.isNull(content)) {
			tx_title.setVisibility(View.GONE);
			tx_content.setPadding(dp15, dp25, dp15, dp25);
		} else {
			tx_title.setVisibility(View.VISIBLE);
			tx_title.setText(content);
		}
	}

	public void setTextViewContent(int content) {
		tx_content.setText(content);
	}

	public void setTextViewContent(String content) {
		tx_content.setText(content);
	}

	public void setChoiceOneButton(int title, android.view.View.OnClickListener listener) {
		// -1 keeps the layout's text and a null listener keeps the current one; a caller's
		// listener replaces the default close action, so it must dismiss the dialog itself.
		if (title != -1) {
			btn_choice1.setText(title);
		}
		if (listener != null) {
			btn_choice1.setOnClickListener(listener);
		}
	}

	public void setChoiceTwoListener(int title, android.view.View.OnClickListener listener) {
		if (title != -1) {
			btn_choice2.setText(title);
		}
		if (listener != null) {
			btn_choice2.setOnClickListener(listener);
		}
	}
	
	public void setChoiceTwoListener(String title, android.view.View.OnClickListener listener) {
		if (title != null) {
			btn_choice2.setText(title);
			// Only the delete label turns the second button red; other labels leave its colour as
			// it already was.
			if("删除".equals(title)){
				btn_choice2.setTextColor(context.getResources().getColor(R.color.red_1));
			}
		}
		if (listener != null) {
			btn_choice2.setOnClickListener(listener);
		}
	}

	public void setChoiceOneButton(String title, android.view.View.OnClickListener listener) {
		if (title != null) {
			btn_choice1.setText(title);
		}
		if (listener != null) {
			btn_choice1.setOnClickListener(listener);
		}
	}

	/**
	 * Rounds to the nearest pixel: 15dp at density 2.75 gives 41.25 + 0.5 = 41.75, cast to 41.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
