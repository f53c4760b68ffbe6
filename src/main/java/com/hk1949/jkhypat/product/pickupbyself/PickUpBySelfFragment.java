/*
 * Lets the user pick one self-pickup location from a list that is loaded for a chosen province,
 * city and county, and returns that location to the calling activity. A LocationController, built
 * in onActivityCreated, handles the region choice. Each region change calls onChanged, which
 * stores the three codes and posts them through rqLocation. The response listener then replaces
 * the list and clears the selection. Pull-down refresh posts the stored codes again, and
 * onFinished sends back the bean at selectedIndex together with the region text.
 */
package com.hk1949.jkhypat.product.pickupbyself;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseFragment;
import com.hk1949.jkhypat.bean.PickUpLocationBean;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.request.CommonJsonResponseListener2;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickUpBySelfFragment extends BaseFragment implements
		LocationController.OnLocationChangeListener {
	View lay_pickup_location;
	PullToRefreshListView ptr_listview;
	ArrayList<PickUpLocationBean> locations = new ArrayList<PickUpLocationBean>();
	LocationListAdapter mLocationListAdapter;
	/**
	 * A value of -1 means no row is selected, and onFinished will not finish while it is negative.
	 * Each response resets it to -1, because an old index could point at a different bean in the
	 * new list.
	 */
	int selectedIndex = -1;
	LocationController locationController;
	JsonRequestProxy rqLocation;
	/**
	 * These hold the last region codes that were sent, so pull-down refresh can repeat the same
	 * query. They stay null until the first onChanged.
	 */
	String provinceCode;
	String cityCode;
	String countyCode;

	@Override
	public void initViews() {
		rootView = inflate(R.layout.fragment_pick_up_by_self);
		lay_pickup_location = findViewById(R.id.lay_pickup_location);
		ptr_listview = (PullToRefreshListView) findViewById(R.id.ptr_listview);
		mLocationListAdapter = new LocationListAdapter();
		ptr_listview.setAdapter(mLocationListAdapter);
		// Only pull-down reloads data; the pull-up handler is empty, so the list has no paging.
		ptr_listview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Any exception thrown here stops the refresh indicator directly, because
						// otherwise only onResponse would stop it.
						try {
							rqLocation(provinceCode, cityCode, countyCode);
						} catch (Exception e) {
							ptr_listview.onRefreshComplete();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}
				});
	}
	
	/**
	 * The host activity's done button calls this method.
	 */
	public void onFinished(){
		if(selectedIndex < 0){
			ToastFactory.showToast(getActivity(), "请选择自提地点");
		} else {
			// The three region labels are joined with no separator; for example, "A", "B" and "C"
			// become "ABC".
			String place = locationController.tv_province.getText().toString()+locationController.tv_city.getText().toString()+locationController.tv_county.getText().toString();
			Intent intent = new Intent();
			// The bean is passed as an extra, so PickUpLocationBean must be Serializable or
			// Parcelable for putExtra to accept it.
			intent.putExtra("bean", locations.get(selectedIndex));
			intent.putExtra("place", place);
			getActivity().setResult(getActivity().RESULT_OK, intent);
			getActivity().finish();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The controller needs lay_pickup_location, which initViews assigns, so this must run
		// after the view exists. rqLocations then starts loading the regions.
		locationController = new LocationController(getBaseActivity(),
				lay_pickup_location);
		locationController.setOnLocationChangeListener(this);
		locationController.rqLocations();
	}

	@Override
	public void initRQs() {
		// The token is read once, when the proxy is built, and the URL keeps it for every later
		// request.
		rqLocation = new JsonRequestProxy(
				URL.queryPickUpLocation(mUserManager.getToken()));
		rqLocation.setJsonResponseListener(new CommonJsonResponseListener2(
				getBaseActivity()) {

			@Override
			public void onResponse(JSONObject res) {
				// Both the dialog opened by rqLocation and the pull indicator are dismissed before
				// parsing, so they close even when parsing fails.
				hideProgressDialog();
				ptr_listview.onRefreshComplete();
				if (res != null) {
					JSONArray data;
					try {
						data = res.getJSONArray("data");
						Gson gson = new Gson();
						// The list is cleared only after "data" is read, so a missing array leaves
						// the old list and selection untouched. If a later element fails to parse,
						// the list stays partly filled, and neither the reset nor the notify runs.
						locations.clear();
						for (int i = 0; i < data.length(); i++) {
							PickUpLocationBean bean = gson.fromJson(data
									.getJSONObject(i).toString(),
									PickUpLocationBean.class);
							locations.add(bean);
						}
						selectedIndex = -1;
						mLocationListAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	private class LocationListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return locations.size();
		}

		@Override
		public PickUpLocationBean getItem(int position) {
			return locations.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder mHolder = null;
			// A recycled row reuses the holder stored in its tag, so the lookups in initViews run
			// once per inflated view.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.pick_up_location_item, null);
				mHolder = new ViewHolder();
				mHolder.initViews(convertView);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			PickUpLocationBean bean = getItem(position);
			mHolder.tv_address.setText(bean.getStreetAddress());
			mHolder.tv_pos_name.setText(bean.getPositionName());
			// Only the selected row shows the check mark. INVISIBLE keeps the icon's space, so
			// rows keep their layout.
			if(position == selectedIndex) {
				mHolder.iv_choose.setVisibility(View.VISIBLE);
			} else {
				mHolder.iv_choose.setVisibility(View.INVISIBLE);
			}
			// A new listener is set on each bind so that the captured position always matches the
			// row as it is now bound.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the selected row clears the selection, and tapping another row moves
					// it there. For example, with 2 selected, tapping 2 gives -1 and tapping 4
					// gives 4.
					if(selectedIndex == position){
						selectedIndex = -1;
					} else {
						selectedIndex = position;
					}
					
					mLocationListAdapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}

		private class ViewHolder {
			TextView tv_pos_name;
			TextView tv_address;
			ImageView iv_choose;
			public void initViews(View convertView) {
				tv_pos_name = (TextView) convertView
						.findViewById(R.id.tv_pos_name);
				tv_address = (TextView) convertView
						.findViewById(R.id.tv_address);
				iv_choose = (ImageView) convertView
						.findViewById(R.id.iv_choose);
			}
		};

	}

	/**
	 * The codes are stored before sending so that refresh reuses them, and the proxy is built
	 * lazily if initRQs has not run yet. The codes go out as JSON keys province, city and county.
	 * Errors while building or sending are printed and swallowed.
	 */
	private void rqLocation(String provinceCode,String cityCode,String countyCode) {
		showProgressDialog();
		this.provinceCode = provinceCode;
		this.cityCode = cityCode;
		this.countyCode = countyCode;
		if (rqLocation == null) {
			initRQs();
		}
		try {
			JSONObject params = new JSONObject();
			params.put("province", provinceCode);
			params.put("city", cityCode);
			params.put("county", countyCode);
			sendRQ(rqLocation, params);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onChanged(String provinceCode, String cityCode, String countyCode) {
		// Any progress dialog still showing is closed before rqLocation opens one for the pickup
		// query.
		hideProgressDialog();
		rqLocation(provinceCode, cityCode, countyCode);
	}
}
