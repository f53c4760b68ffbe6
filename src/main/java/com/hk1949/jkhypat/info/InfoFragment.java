/*
 * Loads the list of information columns from the server and turns each column into a swipeable
 * page with a tab strip. onCreateView binds the views and hides the tab strip, then builds and
 * posts the request. The result listener parses the "data" array into typeLists and builds the
 * adapter on that same list. Only then does it attach the pager to the indicator and show the
 * strip. Each page is a TypePageFragment made from its column's code.
 */
package com.hk1949.jkhypat.info;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.bean.InfoTypeBean;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.request.JsonRequestProxy;
import com.jakewharton.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoFragment extends Fragment {
	private ViewPager vPager;
	private TabPageIndicator indicator;
	private MyPagerFragment pagerAdapter;
	private JsonRequestProxy rq_type;
	private ArrayList<InfoTypeBean> typeLists = new ArrayList<InfoTypeBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.pull_health_items, null);
		initListView(rootView);
		initRQs();
		rqType();
		return rootView;
	}

	private void initRQs() {
		rq_type = new JsonRequestProxy(URL.queryInfoColumnList());
		rq_type.setCache(true);
		rq_type.setCacheName("cache_info_type");
		// Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000.
		rq_type.setCacheTime(7 * 24 * 60 * 60 * 1000);
		rq_type.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

			@Override
			public void onResult(String response) {
				typeResponse(response);
			}

			private void typeResponse(String response) {
				// When getSuccess gives null, parsing is skipped and the tab strip stays hidden.
				JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
				if (jo != null) {
					try {
						JSONArray json = jo.getJSONArray("data");
						for (int i = 0; i < json.length(); i++) {
							JSONObject object = json.getJSONObject(i);
							// optString gives an empty string instead of throwing when a column
							// lacks the field.
							String columnCode = object.optString("columnCode");
							String columnName = object.optString("columnName");
							InfoTypeBean bean = new InfoTypeBean();
							InfoTypeBean type = new InfoTypeBean();
							type.columnCode = columnCode;
							type.columnName = columnName;
							typeLists.add(type);
						}
						// The child fragment manager is used because the pages are nested inside
						// this fragment, and the adapter keeps a reference to typeLists rather
						// than a copy.
						pagerAdapter = new MyPagerFragment(
								getChildFragmentManager(), typeLists);
						vPager.setAdapter(pagerAdapter);
						// The indicator builds its tabs from the pager's adapter, so it must be
						// bound after setAdapter.
						indicator.setViewPager(vPager);
						indicator.setVisibility(View.VISIBLE);
						vPager.setCurrentItem(0);
					} catch (JSONException e) {
						ToastFactory.showToast(getActivity(), "解析错误");
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onResponseSuccess(String response) {
			}

			@Override
			public void onResponseLocal(String response) {
			}

			@Override
			public void onResponseError(String erroMessage) {
				ToastFactory.showToast(getActivity(), erroMessage);
			}
		});
	}

	private void rqType() {
		// Cancels any request still in flight before posting again; the post carries no
		// parameters.
		rq_type.cancel();
		HashMap<String, String> maps = new HashMap<String, String>();
		rq_type.post(maps);
	}

	private void initListView(View v) {
		indicator = (TabPageIndicator) v.findViewById(R.id.indicator);
		vPager = (ViewPager) v.findViewById(R.id.vPager);
		indicator.setVisibility(View.GONE);
	}

	public class MyPagerFragment extends FragmentPagerAdapter {
		// 这个成员变量存放所有需要显示的栏目类型
		public ArrayList<InfoTypeBean> typeLists = new ArrayList<InfoTypeBean>();

		public MyPagerFragment(FragmentManager fm,
				ArrayList<InfoTypeBean> typeLists) {
			super(fm);
			this.typeLists = typeLists;
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when no fragment exists yet for the position,
			// so each column's page is built once from its code and then reused.
			return TypePageFragment.newInstance(typeLists.get(position).columnCode);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return typeLists.get(position).columnName;
		}

		@Override
		public int getCount() {
			return typeLists.size();
		}
	}
}
