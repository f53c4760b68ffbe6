/*
 * Shows a themed dialog with a title, a content text and two choice views, sized to 80% of the
 * display width. The constructor inflates the dialog_wr layout, keeps references to its four text
 * views and then has init() make both choices close the dialog. The setters change text and can
 * swap in caller listeners. A listener passed in replaces the default close behaviour, so that
 * choice then closes the dialog only if the caller's listener does so.
 */
package com.hk1949.jkhypat.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.utils.StringUtil;

public class WRDialog extends Dialog{
	private TextView tx_title,tx_content,btn_choice1,btn_choice2;
	private LayoutInflater mInflater;
	/**
	 * Padding sizes in pixels, computed once from the display density and used only when the title
	 * is hidden.
	 */
	private int dp15,dp25;
	Context context;
	/**
	 * Default click handler for both choices; it closes the dialog only while it is showing.
	 */
	private View.OnClickListener dissmiss = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(WRDialog.this.isShowing())
				WRDialog.this.dismiss();
		}
	};
	
	
	public TextView getContentTextView(){
		return tx_content;
	}
	
	/**
	 * Reaches Dialog.dismiss only while showing, so repeated calls are no-ops.
	 */
	@Override
	public void dismiss(){
		if(this!=null)
			if(this.isShowing())
				super.dismiss();
	}
	
	public TextView getBtn_choice1() {
		return btn_choice1;
	}

	public TextView getBtn_choice2() {
		return btn_choice2;
	}

	public WRDialog(Context context) {
		// Falls back to the dialog_warn style.
		this(context, R.style.dialog_warn);
	}
	
	public WRDialog(Context context,int theme) {
		super(context,theme);
		this.context=context;
		dp15 = dip2px(context,15F);
		dp25 = dip2px(context,25F);
		mInflater = LayoutInflater.from(context);
		LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.dialog_wr, null);
		tx_title = (TextView) view.findViewById(R.id.tx_title);
		tx_content = (TextView) view.findViewById(R.id.tx_content);
		btn_choice1 = (TextView) view.findViewById(R.id.btn_choice1);
		btn_choice2 = (TextView) view.findViewById(R.id.btn_choice2);
		setContentView(view, new WindowManager.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		WindowManager windowManager = this.getWindow().getWindowManager();
		Display d = windowManager.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		d.getMetrics(dm);
		
		// dialog takes 80% of the screen width
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes();
		// Replaces the MATCH_PARENT width given to setContentView; e.g. a 1080 px wide display
		// gives (int)(864.0) = 864 px.
		p.width = (int) (dm.widthPixels * 0.8);
		p.height = LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(p);
		
		// Must run after the findViewById calls, because it sets listeners on the choice views.
		init();
	}
	
	private void init() {
		btn_choice1.setOnClickListener(dissmiss);
		btn_choice2.setOnClickListener(dissmiss);
	}
	
	public void setTextViewTitle(int content) {
		tx_title.setText(content);
	}

	/**
	 * Empty input, as judged by StringUtil.isNull, hides the title and pads the content 15 dp
	 * left/right and 25 dp top/bottom; a later non-empty title does not undo that padding.
	 */
	public void setTextViewTitle(String content) {
		if(StringUtil.isNull(content)){
			tx_title.setVisibility(View.GONE);
			tx_content.setPadding(dp15, dp25, dp15, dp25);
		}else{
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

	/**
	 * A title of -1 keeps the current text, and a null listener keeps the current handler.
	 */
	public void setChoiceOneButton(int title, View.OnClickListener listener) {
		if (title != -1)
			btn_choice1.setText(title);
		if (listener != null)
			btn_choice1.setOnClickListener(listener);
	}
	public void setChoiceTwoListener(int title, View.OnClickListener listener) {
		if (title != -1)
			btn_choice2.setText(title);
		if (listener != null)
			btn_choice2.setOnClickListener(listener);
	}
	public void setChoiceTwoListener(String title, View.OnClickListener listener) {
		if (title != null){
			btn_choice2.setText(title);
			// Only a title equal to this exact literal turns the second choice red; other titles
			// keep their current color.
			if("删除".equals(title)){
				btn_choice2.setTextColor(context.getResources().getColor(R.color.red_1));
			}
		}
		if (listener != null)
			btn_choice2.setOnClickListener(listener);
	}

	public void setChoiceOneButton(String title, View.OnClickListener listener) {
		if (title != null)
			btn_choice1.setText(title);
		if (listener != null)
			btn_choice1.setOnClickListener(listener);
	}
	
	/**
	 * Adds 0.5 before truncating, so the value rounds to the nearest pixel; e.g. 25 dp at density
	 * 1.5 gives 37.5 + 0.5 = 38.0, which becomes 38.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);

	}

}
