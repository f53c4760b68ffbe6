/*
 * A full-screen popup that lists hospitals through ChooseHospitalAdapter. Tapping a row makes it
 * the single checked hospital, reports it and its position to the listener, and closes the window.
 * setHospitals refills the list the adapter was built with and refreshes the rows.
 */
package com.hk1949.jkhypat.physicalexam.ui.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.global.data.model.Hospital;
import com.hk1949.jkhypat.physicalexam.ui.adapter.ChooseHospitalAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChooseHospitalWindow extends PopupWindow {
	private Context context;

	private ListView hospitalListView;
	private ChooseHospitalAdapter chooseHospitalAdapter;

	public interface OnHospitalListener {
		public void onChooseHospital(Hospital hospital, int position);
	}

	private OnHospitalListener onHospitalListener;

	private List<Hospital> hospitals;

	public ChooseHospitalWindow(Context context) {
		super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.context = context;
		// The list is created before initValue hands it to the adapter. setHospitals later clears
		// and refills this same object instead of replacing it.
		hospitals = new ArrayList<Hospital>();
		initDisplay();
		final View rootView = LayoutInflater.from(context).inflate(
				R.layout.choose_phy_exam_type_listview, null);
		setContentView(rootView);
		initView(rootView);
		initValue();
		initEvent();
	}

	private void initDisplay() {
		setAnimationStyle(R.style.popwin_anim_style);
		ColorDrawable colorDrawable = new ColorDrawable(context.getResources()
				.getColor(R.color.translucent));
		setBackgroundDrawable(colorDrawable);
		// Outside touches and focus are turned off. The window closes through the dismiss call in
		// the item click handler.
		setOutsideTouchable(false);
		setFocusable(false);
	}

	private void initView(View rootView) {
		hospitalListView = (ListView) rootView.findViewById(R.id.typeListView);
	}

	private void initValue() {
		chooseHospitalAdapter = new ChooseHospitalAdapter(context, hospitals);
		hospitalListView.setAdapter(chooseHospitalAdapter);
	}

	private void initEvent() {
		hospitalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clearing every check first keeps at most one hospital checked. With three
				// hospitals and row 2 tapped, rows 0 and 1 end unchecked and row 2 ends checked.
				// The rows are redrawn before the listener runs.
				uncheckHospitals();
				hospitals.get(position).setCheck(true);
				chooseHospitalAdapter.notifyDataSetChanged();
				if (onHospitalListener != null) {
					onHospitalListener.onChooseHospital(
							hospitals.get(position), position);
				}
				// The window dismisses itself whether or not a listener is set.
				dismiss();
			}
		});
	}

	public void setOnHospitalListener(OnHospitalListener onHospitalListener) {
		this.onHospitalListener = onHospitalListener;
	}

	public void setHospitals(List<Hospital> hospitals) {
		this.hospitals.clear();
		// A null argument makes addAll throw. Check flags on incoming hospitals stay as given
		// until the next tap clears them all.
		this.hospitals.addAll(hospitals);
		chooseHospitalAdapter.notifyDataSetChanged();
	}

	private void uncheckHospitals() {
		for (int i = 0; i < hospitals.size(); i++) {
			hospitals.get(i).setCheck(false);
		}
	}
}
