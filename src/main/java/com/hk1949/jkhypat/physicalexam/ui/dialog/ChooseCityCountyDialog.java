/*
 * Shows a two-wheel picker: the first wheel lists cities and the second lists the counties of the
 * selected city. It reports the chosen pair when the confirm button is pressed. setCities loads
 * the data and selects the first city and that city's first county. Turning the city wheel
 * rebuilds the county wheel and resets the county, while turning the county wheel only updates the
 * county. selectedCity is shared state, read by both CountiesAdapter and the county wheel
 * listener.
 */
package com.hk1949.jkhypat.physicalexam.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.fentero.datepicker.wheelview.OnWheelChangedListener;
import com.fentero.datepicker.wheelview.WheelView;
import com.fentero.datepicker.wheelview.adapter.AbstractWheelTextAdapter;
import com.fentero.datepicker.wheelview.adapter.WheelViewAdapter;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.bean.City;
import com.hk1949.jkhypat.bean.County;

import java.util.ArrayList;
import java.util.List;

public class ChooseCityCountyDialog extends Dialog {
	private Context context;

	private WheelView citiesView;
	private WheelViewAdapter citiesAdapter;
	/**
	 * The dialog's own copy of the cities. setCities refills it in place, and CitiesAdapter reads
	 * this field directly.
	 */
	private List<City> cities = new ArrayList<City>();
	private City selectedCity;

	private WheelView countiesView;
	private WheelViewAdapter countiesAdapter;
	private County selectedCounty;

	private View cancelButton;
	private View sureButton;

	public interface OnSelectCountyListener {
		public void onSelectCounty(City selectedCity, County selectedCounty);
	}

	private OnSelectCountyListener onSelectCountyListener;

	public ChooseCityCountyDialog(Context context) {
		super(context, R.style.dialog_warn);
		this.context = context;
		init();
	}

	private void init() {
		setContentView(R.layout.dialog_choose_city_county);
		initView();
		initValue();
		initEvent();
	}

	private void initView() {
		citiesView = (WheelView) findViewById(R.id.cities);
		countiesView = (WheelView) findViewById(R.id.counties);
		cancelButton = findViewById(R.id.btn_cancel);
		sureButton = findViewById(R.id.btn_yes);
	}

	private void initValue() {
	}

	private void initEvent() {
		citiesView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The city is stored before the default county is computed, because
				// getDefaultSelectedCounty reads selectedCity. For a city with counties [A, B],
				// the county becomes A.
				setSelectedCity(cities.get(newValue));
				setSelectedCounty(getDefaultSelectedCounty());
			}
		});
		countiesView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				setSelectedCounty(selectedCity.getCountys().get(newValue));
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		sureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the listener runs. The listener receives the current
				// city and county, and either may be null when the loaded data had no entries.
				cancel();
				if (onSelectCountyListener != null) {
					onSelectCountyListener.onSelectCounty(selectedCity,
							selectedCounty);
				}
			}
		});
	}

	public void setCities(List<City> cities) {
		this.cities.clear();
		// A null argument leaves the city wheel empty, and both selections end up null.
		if (cities != null) {
			this.cities.addAll(cities);
		}
		citiesView.setViewAdapter(new CitiesAdapter(context));
		setSelectedCity(getDefaultSelectedCity());
		setSelectedCounty(getDefaultSelectedCounty());
	}

	public void setOnSelectCountyListener(
			OnSelectCountyListener onSelectCountyListener) {
		this.onSelectCountyListener = onSelectCountyListener;
	}

	private City getDefaultSelectedCity() {
		return cities.isEmpty() ? null : cities.get(0);
	}

	private County getDefaultSelectedCounty() {
		// Null when there is no city or the city has no counties.
		return selectedCity == null || selectedCity.getCountys() == null
				|| selectedCity.getCountys().isEmpty() ? null
				: selectedCity.getCountys().get(0);
	}

	private void setSelectedCity(City city) {
		selectedCity = city;
		showCountiesOfSelectedCity();
	}

	private void setSelectedCounty(County county) {
		selectedCounty = county;
	}

	/**
	 * A new adapter is created instead of refreshing the old one, so the wheel picks up the new
	 * city's county list. The wheel then returns to its first row, which matches the default
	 * county.
	 */
	private void showCountiesOfSelectedCity() {
		countiesView.setViewAdapter(new CountiesAdapter(context));
		countiesView.setCurrentItem(0);
	}

	private class CitiesAdapter extends AbstractWheelTextAdapter {

		protected CitiesAdapter(Context context) {
			super(context);
		}

		@Override
		public int getItemsCount() {
			return cities.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return cities.get(index).getCityName();
		}

	}

	private class CountiesAdapter extends AbstractWheelTextAdapter {

		protected CountiesAdapter(Context context) {
			super(context);
		}

		@Override
		public int getItemsCount() {
			// Reports zero rows when no city is selected or the city's county list is null, so
			// getItemText is not asked for any index.
			return selectedCity == null || selectedCity.getCountys() == null ? 0
					: selectedCity.getCountys().size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return selectedCity.getCountys().get(index).getCountyName();
		}

	}

}
