/*
 * A full-screen popup that lists filter groups through FilterAdapter and, on confirm, reports the
 * checked option of each of four filter kinds. setFilterTypes copies the groups into the list the
 * adapter was built with, pre-checks every option labelled "不限", and refreshes the list. Each of
 * the four getters walks every child of every group. It returns the first checked child whose type
 * string matches its kind, or null if none matches. The confirm button passes those four results
 * to the listener and then dismisses the window.
 */
package com.hk1949.jkhypat.physicalexam.ui.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.physicalexam.data.model.FilterType;
import com.hk1949.jkhypat.physicalexam.data.model.FilterType.Child;
import com.hk1949.jkhypat.physicalexam.ui.adapter.FilterAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选部分
 * 
 * 
 */
public class ChooseFilterWindow extends PopupWindow {
	private Context context;

	private ListView filterListView;
	private FilterAdapter filterAdapter;

	private TextView sureButton;

	public interface OnFilterListener {
		/**
		 * 选择了筛选条件
		 */
		public void onChooseFilterType(Child selectedSex, Child selectedPrice,
				Child selectedHospitalProperty, Child selectedHospitalLevel);
	}

	private OnFilterListener onFilterListener;

	private List<FilterType> filterTypes;

	public ChooseFilterWindow(Context context) {
		super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The context is stored before initDisplay, which reads colour resources from it.
		// filterTypes is created before initValue, so the adapter receives the same list object
		// that setFilterTypes later refills.
		this.context = context;
		filterTypes = new ArrayList<FilterType>();
		initDisplay();
		final View rootView = LayoutInflater.from(context).inflate(
				R.layout.window_choose_physical_filter, null);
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
		// The window takes no focus, and touches outside it are not delivered to it. The confirm
		// button is the window's own way of calling dismiss.
		setOutsideTouchable(false);
		setFocusable(false);
	}

	private void initView(View rootView) {
		filterListView = (ListView) rootView.findViewById(R.id.typeListView);
		sureButton = (TextView) rootView.findViewById(R.id.sure);
	}

	private void initValue() {
		filterAdapter = new FilterAdapter(context, filterTypes);
		filterListView.setAdapter(filterAdapter);
	}

	private void initEvent() {
		sureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onFilterListener != null) {
					onFilterListener.onChooseFilterType(getSelectedSex(),
							getSelectedPrice(),
							getSelectedHospitalProperty(),
							getSelectedHospitalLevel());
				}
				dismiss();
			}
		});
	}

	/**
	 * 预选筛选项，有些筛选条件默认会选择"不限"
	 */
	private void preCheckFilter() {
		// Any option in any group whose label equals "不限" is checked, and other options keep the
		// check state they arrived with. If two groups each contain a "不限" option, both options
		// become checked.
		Child child = null;
		for (int i = 0; i < filterTypes.size(); i++) {
			for (int j = 0; j < filterTypes.get(i).getChildList().size(); j++) {
				child = filterTypes.get(i).getChildList().get(j);
				if ("不限".equals(child.getLabel())) {
					child.setCheck(true);
				}
			}
		}
	}

	public void setOnFilterListener(OnFilterListener onFilterListener) {
		this.onFilterListener = onFilterListener;
	}

	public void setFilterTypes(List<FilterType> filterTypes) {
		this.filterTypes.clear();
		// The list is refilled in place rather than replaced, so the adapter keeps reading the
		// same object. A null argument makes addAll throw.
		this.filterTypes.addAll(filterTypes);
		preCheckFilter();
		filterAdapter.notifyDataSetChanged();
	}

	/**
	 * 获得选择的性别
	 */
	private Child getSelectedSex() {
		// Matches on each child's own type string rather than on its group. If more than one
		// matching child is checked, the one in the earliest group and position is returned.
		Child child = null;
		for (int i = 0; i < filterTypes.size(); i++) {
			for (int j = 0; j < filterTypes.get(i).getChildList().size(); j++) {
				child = filterTypes.get(i).getChildList().get(j);
				if (child.getType().equals("physical_filter_type_sex")) {
					if (child.isCheck()) {
						return child;
					}
				}
			}
		}
		return null;
	}

	/**
	 * 获得选择的价格
	 */
	private Child getSelectedPrice() {
		// Same search as for sex, keyed on the price type string.
		Child child = null;
		for (int i = 0; i < filterTypes.size(); i++) {
			for (int j = 0; j < filterTypes.get(i).getChildList().size(); j++) {
				child = filterTypes.get(i).getChildList().get(j);
				if (child.getType().equals("physical_filter_type_price")) {
					if (child.isCheck()) {
						return child;
					}
				}
			}
		}
		return null;
	}

	/**
	 * 获得选择的医院性质
	 */
	private Child getSelectedHospitalProperty() {
		// Same search, keyed on the hospital type string.
		Child child = null;
		for (int i = 0; i < filterTypes.size(); i++) {
			for (int j = 0; j < filterTypes.get(i).getChildList().size(); j++) {
				child = filterTypes.get(i).getChildList().get(j);
				if (child.getType().equals("physical_filter_type_hospital_type")) {
					if (child.isCheck()) {
						return child;
					}
				}
			}
		}
		return null;
	}

	/**
	 * 获得选择的医院级别
	 */
	private Child getSelectedHospitalLevel() {
		// Same search, keyed on the hospital level string.
		Child child = null;
		for (int i = 0; i < filterTypes.size(); i++) {
			for (int j = 0; j < filterTypes.get(i).getChildList().size(); j++) {
				child = filterTypes.get(i).getChildList().get(j);
				if (child.getType()
						.equals("physical_filter_type_hospital_level")) {
					if (child.isCheck()) {
						return child;
					}
				}
			}
		}
		return null;
	}

}
