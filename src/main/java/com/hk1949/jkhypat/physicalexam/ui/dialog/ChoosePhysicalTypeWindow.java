/*
 * A full-screen popup that lists package types through PhysicalTypeAdapter, inflated from the
 * choose_phy_exam_type_listview layout. Tapping a row makes it the only checked type, reports it
 * and its position to the listener, and dismisses the window. setPackageTypes refills the list the
 * adapter was built with and refreshes the rows.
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
import com.hk1949.jkhypat.physicalexam.data.model.PackageType;
import com.hk1949.jkhypat.physicalexam.ui.adapter.PhysicalTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChoosePhysicalTypeWindow extends PopupWindow {
	private Context context;

	private ListView typeListView;
	private PhysicalTypeAdapter physicalTypeAdapter;

	public interface OnPhysicalTypeListener {
		public void onChoosePhysicalType(PackageType packageType, int position);
	}

	private OnPhysicalTypeListener onPhysicalTypeListener;

	private List<PackageType> packageTypes;

	public ChoosePhysicalTypeWindow(Context context) {
		super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.context = context;
		// Created before initValue so the adapter receives this list object. setPackageTypes
		// clears and refills it rather than assigning a new list.
		packageTypes = new ArrayList<PackageType>();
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
		setOutsideTouchable(false);
		// Outside touches and focus are turned off. The item click handler closes the window by
		// calling dismiss.
		setFocusable(false);
	}

	private void initView(View rootView) {
		typeListView = (ListView) rootView.findViewById(R.id.typeListView);
	}

	private void initValue() {
		physicalTypeAdapter = new PhysicalTypeAdapter(context, packageTypes);
		typeListView.setAdapter(physicalTypeAdapter);
	}

	private void initEvent() {
		typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Every type is unchecked before the tapped one is checked, so a single type stays
				// checked. With types [A, B, C] and row 1 tapped, only B stays checked. The rows
				// are redrawn before the listener is called.
				uncheckTypes();
				packageTypes.get(position).setCheck(true);
				physicalTypeAdapter.notifyDataSetChanged();
				if (onPhysicalTypeListener != null) {
					onPhysicalTypeListener.onChoosePhysicalType(
							packageTypes.get(position), position);
				}
				dismiss();
			}
		});
	}

	public void setOnPhysicalTypeListener(
			OnPhysicalTypeListener onPhysicalTypeListener) {
		this.onPhysicalTypeListener = onPhysicalTypeListener;
	}

	public void setPackageTypes(List<PackageType> packageTypes) {
		this.packageTypes.clear();
		// A null argument makes addAll throw. Check flags already set on the new items stay until
		// the next tap clears them.
		this.packageTypes.addAll(packageTypes);
		physicalTypeAdapter.notifyDataSetChanged();
	}

	private void uncheckTypes() {
		for (int i = 0; i < packageTypes.size(); i++) {
			packageTypes.get(i).setCheck(false);
		}
	}
}
