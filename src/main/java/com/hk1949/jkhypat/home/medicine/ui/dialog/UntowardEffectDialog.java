/*
 * Shows a full-width bottom dialog where the user picks adverse drug reactions from a grid. A
 * trailing "other" cell opens a free-text box. The constructor turns the given names into adapter
 * rows, appends the other row, and wires a click handler. That handler toggles each cell's
 * selection in chooseUe, keyed by grid position, and enables Save only while something is
 * selected. getUntowardEffectString later walks the rows in order and joins the chosen labels,
 * using the typed text in place of the other label. The Save and no-reaction buttons close the
 * dialog unless callers install their own listeners.
 */
package com.hk1949.jkhypat.home.medicine.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UntowardEffectDialog extends Dialog {

	private TextView tx_content;
	private TextView tx_title;
	private Button btnSave;
	private Button btnNoUe;
	private GridView gvChoose;
	private EditText etInport;
	/**
	 * One map per grid cell under the key "text"; the constructor appends the other cell last, and
	 * both the click handler and getUntowardEffectString find it as the final index.
	 */
	private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;
	/**
	 * Selected cells, keyed by grid position with the label as value; a key being present is what
	 * marks a cell as chosen.
	 */
	private Map<Integer, String> chooseUe = new HashMap<Integer, String>();

	private LayoutInflater mInflater;

	private int dp15;
	private int dp25;

	public TextView getContentTextView() {
		return tx_content;
	}

	@Override
	public void dismiss() {
		if (this != null && this.isShowing()) {
			super.dismiss();
		}
	}

	public TextView getBtnSave() {
		return btnSave;
	}

	public TextView getBtnNoUe() {
		return btnNoUe;
	}

	public UntowardEffectDialog(Context context, List<String> UntowardEffectLists) {
		this(context, R.style.dialog_warn, UntowardEffectLists);

	}

	public UntowardEffectDialog(Context context, int theme, List<String> UntowardEffectLists) {
		super(context, theme);
		dp15 = dip2px(context, 15);
		dp25 = dip2px(context, 25);
		mInflater = LayoutInflater.from(context);

		LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.dialog_untoward_effect, null);
		gvChoose = (GridView) view.findViewById(R.id.gv_choose);
		etInport = (EditText) view.findViewById(R.id.et_inport);
		btnSave = (Button) view.findViewById(R.id.btn_save);
		// Save stays disabled until the item click handler sees at least one selected cell.
		btnSave.setEnabled(false);
		btnNoUe = (Button) view.findViewById(R.id.btn_no_ue);

		// Binds each row's "text" value to the tv_ue_name view of item_gv_text.
		String[] from = { "text" };
		int[] to = { R.id.tv_ue_name };

		for (int i = 0; i < UntowardEffectLists.size(); i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("text", UntowardEffectLists.get(i));
			dataList.add(map);
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("text", "其他");
		dataList.add(map);
		adapter = new SimpleAdapter(context, dataList, R.layout.item_gv_text, from, to);
		gvChoose.setAdapter(adapter);
		gvChoose.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Expects each item root to be a LinearLayout whose first child is the label.
				TextView textView = (TextView) ((LinearLayout) view).getChildAt(0);
				// Toggle: a selected cell is cleared and its highlight removed; otherwise it is
				// highlighted blue with white text and recorded.
				if (chooseUe.get(position) != null) {
					chooseUe.remove(position);
					view.setBackground(null);
					textView.setTextColor(context.getResources().getColor(R.color.black_text));
				} else {
					view.setBackgroundResource(R.drawable.bg_blue_4);
					textView.setTextColor(context.getResources().getColor(R.color.white));
					chooseUe.put(position, dataList.get(position).get("text"));
				}
				if (chooseUe.size() > 0) {
					btnSave.setEnabled(true);
				} else {
					btnSave.setEnabled(false);
				}
				// The text box toggles on its own current visibility, which keeps it in step with
				// the other cell's selection as long as both start cleared; hiding it also wipes
				// its text.
				if (dataList.size() == position + 1) {// 选择了其他
					if (etInport.getVisibility() == View.GONE) {
						etInport.setVisibility(View.VISIBLE);
					} else {
						etInport.setVisibility(View.GONE);
						etInport.setText(null);
					}
				}
			}
		});

		setContentView(view, new WindowManager.LayoutParams(-1, -2));

		WindowManager windowManager = getWindow().getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// Anchors the dialog to the bottom edge at the full screen width.
		p.gravity = Gravity.BOTTOM;
		p.width = dm.widthPixels;
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(p);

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
		btnSave.setOnClickListener(dissmiss);
		btnNoUe.setOnClickListener(dissmiss);
		
	}

	/**
	 * 设置无不良反应按钮事件
	 * @param listener
	 */
	public void setNoUeButtonListener(android.view.View.OnClickListener listener) {
		if (listener != null) {
			btnNoUe.setOnClickListener(listener);
		}
	}
	
	/**
	 * 设置保存按钮事件
	 * @param listener
	 */
	public void setSaveButtonListener(android.view.View.OnClickListener listener) {
		if (listener != null) {
			btnSave.setOnClickListener(listener);
		}
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * Joins chosen labels in grid order with "、" and drops the trailing separator, e.g. positions
	 * 0 and 2 labelled A and C give "A、C". If the other cell is chosen but its box is empty,
	 * returns null instead of a partial list.
	 */
	public String getUntowardEffectString(){
		String str_ue = "";
		for(int i= 0;i<dataList.size();i++){
			if (chooseUe.get(i) != null) {
				if(i == dataList.size()-1){//选择了其他
					if(StringUtil.isEmpty(etInport.getText().toString())){
						return null;
					}else{
						str_ue += etInport.getText().toString() + "、";
					}
				}else{
					str_ue += chooseUe.get(i)+"、";
				}
			}
		}
		return str_ue.substring(0,str_ue.length()-1);
	}
}
